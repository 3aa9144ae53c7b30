// Stand-in for Fabric Loader's ModInitializer: the common entrypoint interface.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
