/*
 * Supplies an array of angles for a given depth and bloom radius.
 */
package com.galsato.tools.stalitemenu;

/**
 * DegreeProvider
 */
public interface IDegreeProvider {
	public float[] getDegrees(int depth, float bloomRadius);
}
