/*
 * Feeds item stacks from two client-side packet handlers of class_634 into
 * ProfileMenuParser.inspectStack, so the parser sees both whole content lists and single-slot
 * updates after the game has finished handling each packet.
 */
package name.modid.lvl_rank.mixin.client;

import java.util.List;

import name.modid.lvl_rank.client.parser.ProfileMenuParser;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2649;
import net.minecraft.class_2653;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public abstract class ClientPlayNetworkHandlerMixin {
	@Inject(method = "method_11153", at = @At("TAIL"))
	private void lvl_rank$readProfileLevelFromInventory(class_2649 packet, CallbackInfo ci) {
		List<class_1799> contents = packet.comp_3839();
		// Only the list itself is null-checked; each element is passed to the parser as is.
		if (contents == null) {
			return;
		}
		for (class_1799 stack : contents) {
			ProfileMenuParser.inspectStack(stack);
		}
	}

	@Inject(method = "method_11109", at = @At("TAIL"))
	private void lvl_rank$readProfileLevelFromSlotUpdate(class_2653 packet, CallbackInfo ci) {
		ProfileMenuParser.inspectStack(packet.method_11449());
	}
}
