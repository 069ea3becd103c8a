/*
 * Stand-in for the SDK's renderer, written from its uses in this repository: it picks a feature's
 * symbol.
 */
package com.esri.core.renderer;

import com.esri.core.map.Feature;
import com.esri.core.symbol.Symbol;

public interface Renderer {

	Symbol getSymbol(Feature feature);
}
