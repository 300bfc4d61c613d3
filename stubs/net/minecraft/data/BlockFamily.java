// Stand-in for Minecraft's net.minecraft.data.BlockFamily (the game can't be had here): a base block and its variants, for generated models and recipes.
package net.minecraft.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.level.block.Block;
import org.jspecify.annotations.Nullable;

public class BlockFamily {
    private final Block baseBlock;
    private final Map<Variant, Block> variants = new LinkedHashMap<>();
    private @Nullable String recipeGroupPrefix;
    private @Nullable String recipeUnlockedBy;

    BlockFamily(Block baseBlock) { this.baseBlock = baseBlock; }

    public Block getBaseBlock() { return baseBlock; }

    public Map<Variant, Block> getVariants() { return variants; }

    public Block get(Variant variant) { return variants.get(variant); }

    public Optional<String> getRecipeGroupPrefix() { return Optional.ofNullable(recipeGroupPrefix); }

    public Optional<String> getRecipeUnlockedBy() { return Optional.ofNullable(recipeUnlockedBy); }

    /**
     * Only eight variants here; Minecraft's BlockFamily.Variant also has others, such as WALL and
     * SIGN.
     */
    public enum Variant { BUTTON, DOOR, FENCE, FENCE_GATE, PRESSURE_PLATE, SLAB, STAIRS, TRAPDOOR }

    public static class Builder {
        private final BlockFamily family;

        public Builder(Block baseBlock) { this.family = new BlockFamily(baseBlock); }

        public BlockFamily getFamily() { return family; }

        public Builder button(Block block) { family.variants.put(Variant.BUTTON, block); return this; }
        public Builder door(Block block) { family.variants.put(Variant.DOOR, block); return this; }
        public Builder fence(Block block) { family.variants.put(Variant.FENCE, block); return this; }
        public Builder fenceGate(Block block) { family.variants.put(Variant.FENCE_GATE, block); return this; }
        public Builder pressurePlate(Block block) { family.variants.put(Variant.PRESSURE_PLATE, block); return this; }
        public Builder slab(Block block) { family.variants.put(Variant.SLAB, block); return this; }
        public Builder stairs(Block block) { family.variants.put(Variant.STAIRS, block); return this; }
        public Builder trapdoor(Block block) { family.variants.put(Variant.TRAPDOOR, block); return this; }
        public Builder recipeGroupPrefix(String prefix) { family.recipeGroupPrefix = prefix; return this; }
        public Builder recipeUnlockedBy(String criterion) { family.recipeUnlockedBy = criterion; return this; }
    }
}
