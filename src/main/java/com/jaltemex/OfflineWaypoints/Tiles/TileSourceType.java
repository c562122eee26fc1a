/*
 * Lists identifiers for map tile sources, one constant per source.
 */
package com.jaltemex.OfflineWaypoints.Tiles;

public enum TileSourceType
	{
		MAPNIK, PUBLIC_TRANSPORT, CYCLEMAP, OUTDOORS, MAPQUESTOSM, MAPQUESTAERIAL,
	}
