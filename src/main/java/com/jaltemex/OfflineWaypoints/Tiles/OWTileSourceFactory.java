/*
 * Holds the built-in web tile sources as constants and, once InitTileSources has run, two
 * registries. TileProviders is loaded from the local database, and mTileSources holds the built-in
 * sources whose names match a stored provider. Lookups go by source name, list index or provider
 * ID, and the current choice comes from the shared preference "tilesource", falling back to the
 * default source's name. A provider and a source correspond when name() equals getName().
 * InitTileSources must run before any source lookup, because mTileSources stays null until then.
 */
package com.jaltemex.OfflineWaypoints.Tiles;

import android.content.Context;

import com.jaltemex.OfflineWaypoints.Database.TileProvider;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.constants.OpenStreetMapConstants;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.osmdroid.tileprovider.tilesource.ITileSource;

/**
 * Registry of the built-in tile sources. Only the sources that are stored as
 * tile providers in the local database are registered by {@link #InitTileSources(Context)}.
 */
public class OWTileSourceFactory implements OpenStreetMapConstants {
    /**
     * Null until InitTileSources runs. It is ordered like the database providers, not like the
     * constants below.
     */
    private static ArrayList<ITileSource> mTileSources;

    public static final WebTileSourceBase MAPNIK = new WebTileSourceBase(
            "Mapnik", ResourceProxy.string.mapnik, 0, 18, 256, ".png", 2,
            "http://a.tile.openstreetmap.org/",
            "http://b.tile.openstreetmap.org/",
            "http://c.tile.openstreetmap.org/");

    public static final WebTileSourceBase CYCLEMAP = new WebTileSourceBase(
            "CycleMap", ResourceProxy.string.cyclemap,
            0, 18, 256, ".png", 6,
            "http://a.tile.opencyclemap.org/cycle/",
            "http://b.tile.opencyclemap.org/cycle/",
            "http://c.tile.opencyclemap.org/cycle/");

    public static final WebTileSourceBase OUTDOORS = new WebTileSourceBase(
            "Outdoors", ResourceProxy.string.unknown,
            0, 18, 256, ".png", 6,
            "http://a.tile.thunderforest.com/outdoors/",
            "http://b.tile.thunderforest.com/outdoors/",
            "http://c.tile.thunderforest.com/outdoors/");

    public static final WebTileSourceBase PUBLIC_TRANSPORT = new WebTileSourceBase(
            "PublicTransport", ResourceProxy.string.public_transport,
            0, 18, 256, ".png", 6,
            "http://a.tile2.opencyclemap.org/transport/",
            "http://b.tile2.opencyclemap.org/transport/",
            "http://c.tile2.opencyclemap.org/transport/");

    public static final WebTileSourceBase MAPQUESTOSM = new WebTileSourceBase(
            "MapquestOSM", ResourceProxy.string.mapquest_osm,
            0, 18, 256, ".png", 6,
            "http://otile1.mqcdn.com/tiles/1.0.0/osm/",
            "http://otile2.mqcdn.com/tiles/1.0.0/osm/",
            "http://otile3.mqcdn.com/tiles/1.0.0/osm/",
            "http://otile4.mqcdn.com/tiles/1.0.0/osm/");

    public static final WebTileSourceBase MAPQUESTAERIAL = new WebTileSourceBase(
            "MapquestAerial", ResourceProxy.string.mapquest_aerial,
            0, 11, 256, ".png", 6,
            "http://otile1.mqcdn.com/tiles/1.0.0/sat/",
            "http://otile2.mqcdn.com/tiles/1.0.0/sat/",
            "http://otile3.mqcdn.com/tiles/1.0.0/sat/",
            "http://otile4.mqcdn.com/tiles/1.0.0/sat/");

    public static final WebTileSourceReverse ESRIWORLDTOPO = new WebTileSourceReverse(
            "EsriWorldTopo", ResourceProxy.string.unknown,
            0, 18, 256, ".jpg", 6,
            "http://services.arcgisonline.com/ArcGIS/rest/services/World_Topo_Map/MapServer/tile/");

    public static final WebTileSourceReverse ESRIWORLDIMAGERY = new WebTileSourceReverse(
            "EsriWorldImagery", ResourceProxy.string.unknown,
            0, 18, 256, ".jpg", 6,
            "http://services.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/");

    public static final WebTileSourceReverse ESRTINATGEO = new WebTileSourceReverse(
            "EsriNatGeo", ResourceProxy.string.unknown,
            0, 18, 256, ".jpg", 6,
            "http://services.arcgisonline.com/ArcGIS/rest/services/NatGeo_World_Map/MapServer/tile/");

    public static final WebTileSourceBase STAMENBW = new WebTileSourceBase(
            "StamenBW", ResourceProxy.string.unknown,
            0, 18, 256, ".png", 6,
            "http://a.tile.stamen.com/toner/",
            "http://b.tile.stamen.com/toner/",
            "http://c.tile.stamen.com/toner/",
            "http://d.tile.stamen.com/toner/");

    /**
     * An instance of the {@link ITileSource} that will be used by default, when no
     * tile source has been chosen yet.
     */
    public static final WebTileSourceBase DEFAULT_TILE_SOURCE = MAPQUESTOSM;

    /**
     * Replaced wholesale by InitTileSources. Until then it is empty, so ID and index lookups find
     * nothing.
     */
    public static List<TileProvider> TileProviders = new ArrayList<>();

    /**
     * Linear search by exact name, where the first match wins. An unknown name, including one
     * whose provider is missing from the database, throws instead of returning null.
     */
    public static ITileSource getTileSource(final String aName)
            throws IllegalArgumentException {
        for (final ITileSource tileSource : mTileSources) {
            if (tileSource.name().equals(aName)) {
                return tileSource;
            }
        }
        throw new IllegalArgumentException("No such tile source: " + aName);
    }

    /**
     * Same name match as getTileSource(String), but it reports absence instead of throwing.
     */
    public static boolean containsTileSource(final String aName) {
        for (final ITileSource tileSource : mTileSources) {
            if (tileSource.name().equals(aName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indexes mTileSources, whose positions need not match TileProviders when some stored provider
     * has no built-in source.
     */
    public static ITileSource getTileSource(final int aPos) {
        return mTileSources.get(aPos);
    }

    /**
     * Returns the live list itself, so changes made by callers or by addTileSource alter the
     * registry.
     */
    public static ArrayList<ITileSource> getTileSources() {
        return mTileSources;
    }

    /**
     * Names come out in mTileSources order, so a position in this list matches getTileSource(int).
     */
    public static ArrayList<String> getTileSourceStrings() {
        ArrayList<String> lTileSources = new ArrayList<String>();
        for (ITileSource lTileSource : mTileSources) {
            lTileSources.add(lTileSource.name());
        }
        return lTileSources;
    }

    public static CharSequence[] getTileSourceChars() {
        CharSequence[] lTileSources = new CharSequence[mTileSources.size()];
        for (int x = 0; x < mTileSources.size(); x++) {
            lTileSources[x] = mTileSources.get(x).name();
        }
        return lTileSources;
    }

    /**
     * Register your own {@link ITileSource}s with this method.
     *
     * @param pTileSource
     *            the tile source that will be added.
     */
    public static void addTileSource(final ITileSource pTileSource) {
        mTileSources.add(pTileSource);
    }

    public static ITileSource getCurrentTileSource() {
        // An unset preference yields the default source's name. If that source is not registered,
        // getTileSource throws.
        String tileSourceName = SharedConfig.SharedPrefs.getString("tilesource", DEFAULT_TILE_SOURCE.name());
        return getTileSource(tileSourceName);
    }

    public static long getCurrentTileSourceID() {
        // Maps the current source to its database provider by name, and returns 0 when no provider
        // has that name.
        ITileSource lSource = getCurrentTileSource();
        for (TileProvider lProvider : TileProviders) {
            if (lProvider.getName().equals(lSource.name())) {
                return lProvider.getProviderID();
            }
        }
        return 0;
    }
    /**
     * Returns a position in TileProviders, matched by name rather than by identity, or -1 when
     * there is no match.
     */
    public static int getTileProviderIndex(TileProvider pProvider) {
        int lIndex = 0;
        for (TileProvider lProvider : TileProviders) {
            if (lProvider.getName().equals(pProvider.getName())) {
                return lIndex;
            } else lIndex++;
        }
        return -1;
    }

    /**
     * Gives a TileProviders position for the current source, meant for getTileProviderByIndex
     * rather than getTileSource(int).
     */
    public static int getCurrentTileSourceIndex() {
        ITileSource lSource = getCurrentTileSource();
        int lIndex = 0;
        for (TileProvider lProvider : TileProviders) {
            if (lProvider.getName().equals(lSource.name())) {
                return lIndex;
            } else lIndex++;
        }
        return -1;
    }

    /**
     * The ID must belong to a loaded provider, because the name is read from the result of
     * getTileProviderByID.
     */
    public static ITileSource GetTileSourceFromTileProviderID(long pID) {
        TileProvider lProvider = getTileProviderByID(pID);
        return getTileSource(lProvider.getName());
    }

    public static TileProvider getTileProviderByID(long pID) {
        for (TileProvider lProvider : TileProviders) {
            if (lProvider.getProviderID() == pID)
                return lProvider;
        }
        return null;
    }

    public static TileProvider getTileProviderByIndex(int pIndex) {
        return TileProviders.get(pIndex);
    }

    /**
     * Unlike getCurrentTileSource, this matches the preference directly against TileProviders and
     * returns null instead of throwing when nothing matches.
     */
    public static TileProvider getCurrentTileProvider() {
        String tileSourceName = SharedConfig.SharedPrefs.getString("tilesource", DEFAULT_TILE_SOURCE.name());
        for (TileProvider lProvider : TileProviders) {
            if (lProvider.getName().equals(tileSourceName))
                return lProvider;
        }
        return null;
    }

    public static void InitTileSources(Context pAppContext) {
        // This list is only a candidate pool; a source from it is registered only if a database
        // provider carries the same name.
        List<ITileSource> lTileSources = new ArrayList<ITileSource>();
        lTileSources.add(MAPNIK);
        lTileSources.add(PUBLIC_TRANSPORT);
        lTileSources.add(CYCLEMAP);
        lTileSources.add(OUTDOORS);
        lTileSources.add(MAPQUESTOSM);
        lTileSources.add(MAPQUESTAERIAL);
        lTileSources.add(ESRIWORLDTOPO);
        lTileSources.add(ESRIWORLDIMAGERY);
        lTileSources.add(ESRTINATGEO);
        lTileSources.add(STAMENBW);
        // Register the tile sources saved as providers in the database
        TileProviders = Globals.LocalDatabase.getAllTileProviders();
        mTileSources = new ArrayList<>();
        // Example: if the database holds providers named CycleMap and then Mapnik, mTileSources
        // becomes [CYCLEMAP, MAPNIK]. A provider whose name matches no constant adds nothing, and
        // a name stored twice adds its source twice.
        for (TileProvider lProvider : TileProviders) {
            for (ITileSource tileSource : lTileSources) {
                if (tileSource.name().equals(lProvider.getName())) {
                    mTileSources.add(tileSource);
                    break;
                }
            }
        }
   }
}
