// Stand-in for the game's mouse click (net.minecraft.class_11909), which cannot be had here: where
// the pointer was, x and y.
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799) {
}
