package com.jaltemex.OfflineWaypoints.Parsers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the wpt elements of a GPX file with SAX into waypoints, the way KmlParser reads KML. The
 * waypoints get no style; the importer gives them the default one.
 */
public class GpxParser {

  private static final String NODE_WAYPOINT = "wpt";
  private static final String NODE_NAME = "name";
  private static final String NODE_DESCRIPTION = "desc";
  private static final String NODE_ELEVATION = "ele";

  private File mFilePath;
  private GpxHandler mHandler = new GpxHandler();

  public GpxParser(String fileName) {
    this.mFilePath = new File(fileName);
  }

  /**
   * Returns false when the file can't be read or parsed; the points read up to then are kept.
   */
  public boolean parse() {
    this.mHandler = new GpxHandler();
    // The same namespace-aware factory as KmlParser's, which resolves no external entities. GPX
    // 1.0 and 1.1 use different namespaces, so elements are matched by local name in any.
    try (InputStream inputStream = new FileInputStream(mFilePath)) {
      SAXParser parser = KmlParser.sParserFactory.newSAXParser();
      parser.parse(new InputSource(new InputStreamReader(inputStream, "UTF-8")), mHandler);
      return true;
    } catch (ParserConfigurationException | SAXException | IOException e) {
      return false;
    }
  }

  /**
   * Null, as in KmlParser, until a wpt element is read: the importer then reports the file invalid.
   */
  public List<WaypointImport> getWaypoints() {
    return mHandler.mWaypoints;
  }

  private class GpxHandler extends DefaultHandler {
    final StringBuilder mStringAccumulator = new StringBuilder();
    List<WaypointImport> mWaypoints;
    WaypointImport mCurrentWaypoint;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      if (NODE_WAYPOINT.equals(localName)) {
        if (this.mWaypoints == null) {
          this.mWaypoints = new ArrayList<WaypointImport>();
        }
        this.mCurrentWaypoint = new WaypointImport();
        try {
          this.mCurrentWaypoint.setLocation(Double.parseDouble(attributes.getValue("lat")), Double.parseDouble(attributes.getValue("lon")));
        } catch (NullPointerException | NumberFormatException e) {
          // A point without a valid position stays at 0,0, which the importer rejects.
        }
        this.mWaypoints.add(this.mCurrentWaypoint);
      }
      this.mStringAccumulator.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
      this.mStringAccumulator.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
      if (this.mCurrentWaypoint == null) {
        return;
      }
      String lText = this.mStringAccumulator.toString().trim();
      if (NODE_WAYPOINT.equals(localName)) {
        this.mCurrentWaypoint = null;
      } else if (NODE_NAME.equals(localName)) {
        this.mCurrentWaypoint.setName(lText);
      } else if (NODE_DESCRIPTION.equals(localName)) {
        this.mCurrentWaypoint.setDescription(lText);
      } else if (NODE_ELEVATION.equals(localName)) {
        try {
          this.mCurrentWaypoint.setElevation(Double.parseDouble(lText));
        } catch (NumberFormatException e) {
          // ignore a malformed elevation
        }
      }
    }
  }
}
