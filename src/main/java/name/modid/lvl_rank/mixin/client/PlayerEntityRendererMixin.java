/*
 * Hooks the end of class_1007's method_62604, after the render state has been filled, and lets
 * NametagDecorator replace the state's field_53337 text for entities that are class_742 instances.
 */
package name.modid.lvl_rank.mixin.client;

import name.modid.lvl_rank.client.render.NametagDecorator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;
import net.minecraft.class_2561;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public abstract class PlayerEntityRendererMixin {
	@Inject(method = "method_62604(Lnet/minecraft/class_11890;Lnet/minecraft/class_10055;F)V", at = @At("TAIL"))
	private void lvl_rank$appendCubeCraftLevel(class_11890 entity, class_10055 state, float tickProgress, CallbackInfo ci) {
		// Counted before any early return, so every invocation is tallied even when nothing gets
		// decorated.
		NametagDecorator.countMixinInvocation();
		class_2561 displayName = state.field_53337;
		if (displayName == null) {
			return;
		}
		// The cast to Object lets the instanceof check compile however class_11890 and class_742
		// are related.
		if (!((Object) entity instanceof class_742)) {
			return;
		}
		var decorated = NametagDecorator.decorate(entity, displayName, state.field_53332);
		// A null result leaves the existing text in place.
		if (decorated != null) {
			state.field_53337 = decorated;
		}
	}
}
