/*
 * Stand-in for the SDK's symbol, written from its uses in this repository: what a renderer gives
 * for a feature.
 */
package com.esri.core.symbol;

public interface Symbol {
}
