/*
 * Lists four directions, top, left, bottom and right, as enum constants.
 */
package level.blocks;

public enum GradientDirection
{
	top,
	left,
	bottom,
	right
}
