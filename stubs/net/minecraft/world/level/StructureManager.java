// Stand-in for Minecraft's net.minecraft.world.level.StructureManager (the game can't be had here): the structures placed in a level (none are generated here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import java.util.ArrayList;
import java.util.List;

public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    public void addStart(StructureStart start) { starts.add(start); }

    /** The first recorded start with a piece containing the position, else the invalid start (tags aren't checked: nothing records starts here). */
    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        for (StructureStart start : starts)
            for (var piece : start.getPieces()) if (piece.getBoundingBox().isInside(pos)) return start;
        return StructureStart.INVALID_START;
    }
}
