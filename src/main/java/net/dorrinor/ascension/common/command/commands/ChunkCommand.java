/*
 * Reports on the chunk that contains the command source's position, and changes nothing. The qi
 * line is read through ChunkHelper only when the chunk has the qi attachment, then each path
 * affinity in the affinity category is printed with its bonus formatted by ViewStats. build and
 * buildAs share one node layout, so the same report can be registered under another literal name.
 * The command always returns 1.
 */
package net.dorrinor.ascension.common.command.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.dorrinor.ascension.chunks.atmospheric_qi.ChunkHelper;
import net.dorrinor.ascension.chunks.atmospheric_qi.ChunkPathAffinityProvider;
import net.dorrinor.ascension.chunks.atmospheric_qi.ChunkQiHandler;
import net.dorrinor.ascension.common.data_attachements.AscensionAttachments;
import net.dorrinor.ascension.util.PathInteractionUtil;

/**
 * Shows the atmospheric qi and path affinities of the chunk the command runs in.
 */
public class ChunkCommand {

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return buildAs("chunk");
    }

    /**
     * Lets the same executor be registered under any literal, such as an alias.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> buildAs(String name) {
        return Commands.literal(name).executes(ChunkCommand::show);
    }

    private static int show(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // containing floors the exact position to a block, so a source at x = -0.5 lands in block
        // -1, not 0.
        BlockPos pos = BlockPos.containing(source.getPosition());
        // blockToSectionCoord shifts the block coordinate right by 4 to get the chunk coordinate:
        // block x = -1 maps to chunk -1, and x = 17 maps to chunk 1.
        ChunkAccess chunk = source.getLevel().getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
        source.sendSystemMessage(Component.literal("===Chunk " + chunk.getPos().x() + ", " + chunk.getPos().z() + "==="));
        // hasData is checked first, so ChunkHelper is only asked for the qi handler on chunks that
        // have the attachment; other chunks report none.
        if (chunk.hasData(AscensionAttachments.CHUNK_QI_HANDLER)) {
            ChunkQiHandler qi = ChunkHelper.getQiHandler(chunk);
            source.sendSystemMessage(Component.literal("  qi: " + qi.getQi() + " / " + qi.getCapacity() + ", regen: " + qi.getRegen()));
        } else {
            source.sendSystemMessage(Component.literal("  qi: none"));
        }
        // Without the affinity attachment no affinity lines are printed at all, unlike the qi
        // line, which always appears.
        if (chunk.hasData(AscensionAttachments.CHUNK_AFFINITY_HANDLER)) {
            ChunkPathAffinityProvider affinities = ChunkHelper.getAffinityProvider(chunk);
            for (Identifier path : affinities.getAllPathBonusesInCategory(PathInteractionUtil.AFFINITY_CATEGORY)) {
                source.sendSystemMessage(Component.literal("  affinity " + path + ": "
                        + ViewStats.format(affinities.getPathBonus(PathInteractionUtil.AFFINITY_CATEGORY, path))));
            }
        }
        return 1;
    }
}
