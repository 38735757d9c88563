/*
 * Decides which of this mod's mixins may apply and patches two merged methods after one mixin
 * applies. shouldApplyMixin checks the context class loader for class files, so mixins tied to
 * optional mods are skipped when those mods are absent. All other mixins always apply. postApply
 * only acts for the fuzzy lookup mixin: it finds methods merged into the same target from one
 * named AE2Utility mixin and puts a guard call at their very start.
 */
package com.valdedex.config;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;
import org.spongepowered.asm.util.Annotations;

public final class PlannerMixinPlugin implements IMixinConfigPlugin {
	@Override
	public void onLoad(String mixinPackage) {
	}

	@Override
	public String getRefMapperConfig() {
		// Null leaves the mixin config's own refmap setting in effect.
		return null;
	}

	@Override
	public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
		// Both mixins depend on one AE2Utility class, so they apply only when that class file can
		// be found, whatever their target is.
		if (mixinClassName.endsWith(".Ae2UtilityFuzzyLookupMixin") ||
				mixinClassName.endsWith(".CraftingProviderStateAccessor"))
			return Thread.currentThread().getContextClassLoader()
					.getResource("com/lhy/ae2utility/integration/ae2/NbtTearLogicAccess.class") != null;
		// Mixins into optional mods apply only when the target class is present
		if (targetClassName.startsWith("com.neuvillette.ae2ct.") ||
				targetClassName.startsWith("net.pedroksl.advanced_ae.") ||
				targetClassName.startsWith("cn.dancingsnow.neoecoae.") ||
				targetClassName.startsWith("com.sorrowmist.useless.") ||
				targetClassName.startsWith("de.mari_023.ae2wtlib.") ||
				targetClassName.startsWith("com.mrcrayfish.configured.") ||
				targetClassName.startsWith("com.glodblock.github.extendedae."))
			return Thread.currentThread().getContextClassLoader()
					.getResource(targetClassName.replace('.', '/') + ".class") != null;
		// Targets outside the listed packages are always patched.
		return true;
	}

	@Override
	public List<String> getMixins() {
		// Null adds no mixins beyond those listed in the config.
		return null;
	}

	@Override
	public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
	}

	@Override
	public void preApply(String target, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
	}

	@Override
	public void postApply(String target, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
		// Guard the fuzzy lookup methods merged from AE2Utility's mixin with an early return
		// unless valdedex$mayMatchTearCard() allows them to run.
		if (!mixinClassName.endsWith(".Ae2UtilityFuzzyLookupMixin"))
			return;
		// Only methods with a visible @MixinMerged annotation naming that exact AE2Utility mixin
		// are considered, so identically named methods from other sources stay untouched.
		for (var method : targetClass.methods) {
			var provenance = Annotations.getVisible(method, MixinMerged.class);
			if (provenance == null ||
					!"com.lhy.ae2utility.mixin.MixinNetworkCraftingProviders"
					.equals(Annotations.getValue(provenance, "mixin")))
				continue;
			if (method.name.endsWith("$ae2utility$fuzzyGetCraftingFor") ||
					method.name.endsWith("$ae2utility$getFuzzyCraftable")) {
				var gate = new InsnList();
				var proceed = new LabelNode();
				// Slot 0 is taken as this, so the patched methods must be instance methods.
				gate.add(new VarInsnNode(Opcodes.ALOAD, 0));
				// Calls the guard as a no-argument boolean method on the target class itself,
				// dispatched non-virtually.
				gate.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, targetClass.name,
						"valdedex$mayMatchTearCard", "()Z", false));
				gate.add(new JumpInsnNode(Opcodes.IFNE, proceed));
				// A plain RETURN returns nothing, so the gate fits only void methods.
				gate.add(new InsnNode(Opcodes.RETURN));
				gate.add(proceed);
				// A void method has an empty stack together with the parameter frame.
				gate.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
				// insert with no anchor puts the gate before the method's first instruction, so
				// the guard runs before any original code.
				method.instructions.insert(gate);
			}
		}
	}
}
