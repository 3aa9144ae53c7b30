// Stand-in for ModMenu's ModMenuApi: the modmenu entrypoint supplying a config screen factory.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    // Without an override the mod has no config screen: the factory gives null.
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
