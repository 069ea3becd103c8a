/*
 * Stand-in for the SDK's ownership-based access control of a layer, written from its uses in this
 * repository: a local table hands it on as its layer schema has it; nothing here reads its rules.
 */
package com.esri.core.map;

public class OwnershipBasedAccessControlForFeatures {
}
