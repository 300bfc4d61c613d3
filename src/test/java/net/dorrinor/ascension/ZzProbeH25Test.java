package net.dorrinor.ascension;

import net.dorrinor.ascension.common.entities.npc.CultivatorNpcEntity;
import net.dorrinor.ascension.network.npc.NpcActionPacket;
import net.dorrinor.ascension.network.npc.NpcDialoguePacket;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.Test;

class ZzProbeH25Test {
    static void act(CultivatorNpcEntity n, NpcActionPacket.Action a) {
        ClientPacketDistributor.sendToServer(new NpcActionPacket(n.getId(), n.getUUID(), a));
        System.out.println(a + " -> " + TestHost.run("tick 1") + " msg=" + msg());
    }
    static String msg() { try { var f = net.dorrinor.ascension.client.gui.NpcDialogueScreen.class.getDeclaredField("packet"); f.setAccessible(true); var pk = (NpcDialoguePacket) f.get(Minecraft.getInstance().screen); return pk.message() + " talks=" + pk.talks(); } catch (Exception e) { return e.toString(); } }
    @Test
    void probe() {
        var p = TestHost.host().player;
        TestHost.run("summon ascension:sect_master 1 0 1");
        var n = p.level().getEntitiesOfClass(CultivatorNpcEntity.class, new AABB(-3, -3, -3, 3, 3, 3)).get(0);
        n.setNoAi(true);
        for (int i = 0; i < 4; i++) act(n, NpcActionPacket.Action.TALK);
        act(n, NpcActionPacket.Action.GUIDANCE);
        for (int i = 0; i < 5; i++) { TestHost.run("summon minecraft:zombie 2 0 2"); TestHost.run("attack @e[type=minecraft:zombie,limit=1]"); System.out.println(TestHost.run("kill @e[type=minecraft:zombie]")); }
        System.out.println(TestHost.run("give @s ascension:spiritual_stone 3"));
        act(n, NpcActionPacket.Action.GUIDANCE);
        System.out.println("inv " + p.getInventory().getItem(0) + " " + TestHost.run("ascension mobs reputation view"));
        System.out.println(TestHost.run("ascension cultivation technique list @s"));
        // young master mortal
        TestHost.run("summon ascension:young_master 2 0 0");
        var y = p.level().getEntitiesOfClass(CultivatorNpcEntity.class, new AABB(-3, -3, -3, 3, 3, 3), e -> e.getNpcType().equals("young_master")).get(0);
        for (int i = 0; i < 3; i++) act(y, NpcActionPacket.Action.TALK);
        System.out.println(TestHost.run("ascension mobs relationship set -50 @e[type=ascension:young_master,limit=1]"));
        act(y, NpcActionPacket.Action.CHALLENGE);
        act(y, NpcActionPacket.Action.MORTAL_CONFRONTATION);
        System.out.println("enc=" + y.getEncounterType());
        for (int i = 0; i < 26; i++) System.out.println(TestHost.run("tick 10") + " hp=" + p.getHealth() + " enc=" + y.getEncounterType() + " tgt=" + y.getTarget() + " d=" + y.distanceTo(p) + " pos=" + y.position());
        System.out.println(p.level().getEntitiesOfClass(CultivatorNpcEntity.class, new AABB(-9, -9, -9, 9, 9, 9)).stream().map(e -> e.getName().getString() + ":" + e.isSummonedGuard() + ":" + e.getEncounterType()).toList());
        System.out.println(TestHost.run("tick 1900"));
        System.out.println(p.level().getEntitiesOfClass(CultivatorNpcEntity.class, new AABB(-40, -9, -40, 40, 9, 40)).stream().map(e -> e.getName().getString() + ":" + e.isSummonedGuard() + ":" + e.getEncounterType()).toList() + " hp=" + p.getHealth() + " alive=" + p.isAlive());
    }
}
