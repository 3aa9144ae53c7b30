package name.modid.lvl_rank;

import net.fabricmc.api.ModInitializer;

/**
 * Main (server side) entrypoint.
 *
 * <p>CubeInfo runs entirely on the client, so this class does nothing. The real work happens in
 * {@link name.modid.lvl_rank.client.Lvl_rankClient}.</p>
 */
public class Lvl_rank implements ModInitializer {
    /**
     * Required by the ModInitializer contract even though no server-side work is done.
     */
    @Override
    public void onInitialize() {
        // Intentionally empty, see class documentation.
    }
}
