// Stand-in for Minecraft's net.minecraft.world.InteractionResult (the game can't be had here): only the members the mod calls.
package net.minecraft.world;

/** What a click did: SUCCESS/CONSUME/SUCCESS_SERVER end the click as done, FAIL ends it as refused, PASS lets it go on. */
public sealed interface InteractionResult {
    Success SUCCESS = new Success("success");
    Success CONSUME = new Success("consume");
    Success SUCCESS_SERVER = new Success("success_server");
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    default boolean consumesAction() { return false; }

    /**
     * Success keeps only a name here; the game's also carries swing source and item context.
     */
    record Success(String name) implements InteractionResult {
        @Override public boolean consumesAction() { return true; }
    }

    record Fail() implements InteractionResult { }

    record Pass() implements InteractionResult { }

    record TryEmptyHandInteraction() implements InteractionResult { }
}
