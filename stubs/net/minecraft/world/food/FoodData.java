// Stand-in for Minecraft's net.minecraft.world.food.FoodData (the game can't be had here): only the members the mod calls.
package net.minecraft.world.food;

/** A player's hunger: just the numbers, no hunger logic. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public float getSaturationLevel() { return saturationLevel; }
    public void setSaturation(float saturation) { this.saturationLevel = saturation; }
    public void eat(int food, float saturation) {
        foodLevel = Math.min(foodLevel + food, 20);
        saturationLevel = Math.min(saturationLevel + food * saturation * 2.0F, foodLevel);
    }
    public boolean needsFood() { return foodLevel < 20; }
}
