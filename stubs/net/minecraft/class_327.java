// Stand-in for the game's text renderer (net.minecraft.class_327), which cannot be had here. The
// stand-in draw context draws strings in a small font of its own.
package net.minecraft;

public class class_327 {
}
