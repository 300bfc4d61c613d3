/*
 * A plain block for herb plants that only adds an age state property from 0 to MAX_STAGE.
 * HerbDefinition.maxGrowthStage reads the same constant, so the two always agree.
 */
package net.dorrinor.ascension.common.herbs;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A growing herb plant, registered under its herb's id; {@code age} is its growth stage. */
public class HerbPlantBlock extends Block {
    public static final int MAX_STAGE = 3;
    /**
     * Changing MAX_STAGE changes the valid age values, and HerbDefinition follows without any
     * further edit.
     */
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, MAX_STAGE);

    public HerbPlantBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }
}
