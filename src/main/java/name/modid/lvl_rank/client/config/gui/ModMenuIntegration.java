/*
 * Registers the settings screen with ModMenu; the factory is the CubeInfoConfigScreen constructor,
 * so ModMenu's screen becomes its parent.
 */
package name.modid.lvl_rank.client.config.gui;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Hooks the config screen into ModMenu's settings button.
 */
@Environment(EnvType.CLIENT)
public class ModMenuIntegration implements ModMenuApi {
  @Override
  public ConfigScreenFactory<?> getModConfigScreenFactory() {
    return CubeInfoConfigScreen::new;
  }
}
