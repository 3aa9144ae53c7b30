/*
 * Declares a Fabric data generation entrypoint that creates one pack and adds no providers to it,
 * so a generation run produces no generated content.
 */
package name.modid.lvl_rank.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

/** Data generator entrypoint. */
@Environment(EnvType.CLIENT)
public class Lvl_rankDataGenerator implements DataGeneratorEntrypoint {

    @Override
    public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {
        // The pack returned by createPack is not kept, and nothing is registered on it.
        fabricDataGenerator.createPack();
    }

}
