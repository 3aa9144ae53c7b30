// Stand-in for Fabric API's DataGeneratorEntrypoint: the data generation entrypoint interface.
package net.fabricmc.fabric.api.datagen.v1;

@FunctionalInterface
public interface DataGeneratorEntrypoint {
    void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator);
}
