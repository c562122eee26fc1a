/*
 * Reads a KML file with a namespace-aware SAX parser and turns it into lists of WaypointImport and
 * StyleImport objects. parse opens the file as UTF-8 and feeds it to the inner handler. It then
 * links each waypoint to the style its styleUrl names. The handler keeps the current placemark and
 * style, plus a text buffer that is cleared at every start tag, so each end tag sees only the text
 * read since the last element opened. parse must be called before getWaypoints or getStyles,
 * because the handler they read is created there.
 */
package com.jaltemex.OfflineWaypoints.Parsers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class KmlParser {
  
  /**
   * Set from name elements met outside a placemark; stays empty if there are none.
   */
  private String KMLName = "";
  
  private static final String NODE_COORDINATES = "coordinates";
  private static final String NODE_DESCRIPTION = "description";
  private static final String NODE_NAME = "name";
  private static final String NODE_STYLE_URL = "styleUrl";

  private static final String NODE_PLACEMARK = "Placemark";
  private static final String NODE_STYLE = "Style";  
  private static final String NODE_COLOR = "color";
  private static final String NODE_HREF = "href";
  private static final String NODE_SCALE = "scale";

  /**
   * These are prefixes checked with startsWith, so any URI beginning with one of them counts as
   * KML; elements in other namespaces are ignored by both callbacks.
   */
  private static final String NS_KML_2 = "http://earth.google.com/kml/2.";
  private static final String OPENGIS_KML_2 = "http://www.opengis.net/kml/2";
  private static final String OPENGIS_KML_2_2 = "http://www.opengis.net/kml/2.2";
  
  /**
   * Matches exactly one lon,lat or lon,lat,alt tuple; text with more commas, such as several
   * tuples, does not match and leaves the point unset.
   */
  private static final Pattern sLocationPattern = Pattern.compile("([^,]+),([^,]+)(?:,([^,]+))?");
  
  static SAXParserFactory sParserFactory = null;
  static {
    // Namespace awareness is what fills uri and localName in the handler callbacks, which all
    // element checks below rely on.
    sParserFactory = SAXParserFactory.newInstance();
    sParserFactory.setNamespaceAware(true);
    // Do not resolve external entities from imported files
    try {
      sParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      sParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (ParserConfigurationException | SAXException e) {
      // Parser does not support these features
    }
  }
  
  private File mFilePath;
  private KmlHandler mHandler;
   
  /**
   * Only stores the path; the file is opened later by parse.
   */
  public KmlParser(String fileName) {
    this.mFilePath = new File(fileName);
  }
  
  public String getName () {
    return KMLName;
  }
  
  /**
   * Returns false on any configuration, XML or I/O failure, else the handler's flag, which error,
   * fatalError or a bad color or scale turns false. Each call builds a new handler, so the lists
   * hold only the latest parse.
   */
  public boolean parse() {
    SAXParser parser;
    InputStream inputStream = null;
    try {
      parser = sParserFactory.newSAXParser();
      this.mHandler = new KmlHandler();
      inputStream = new FileInputStream(mFilePath);
      // The reader decodes the bytes as UTF-8, and the parser reads these characters rather than
      // the raw bytes.
      Reader reader = new InputStreamReader(inputStream,"UTF-8");
      InputSource is = new InputSource(reader);
      is.setEncoding("UTF-8");
      parser.parse(is, mHandler);
      // Styles are matched only after the whole file is read, because a Style may come after the
      // placemarks that refer to it; with no Placemark the list is null and this is skipped.
      if (getWaypoints() != null) {
        for (WaypointImport lWaypointImport : getWaypoints()) {
          lWaypointImport.setStyleImport(mHandler.FindStyle(lWaypointImport.getStyleString()));
        }
      }
      
      return mHandler.getSuccess();
    } catch (ParserConfigurationException e) {
      return false;
    } catch (SAXException e) {
      return false;
    } catch (IOException e) {
      return false;
    } finally {
      // Null when the parser or the stream could not be created, so there is nothing to close.
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // ignore close failure
        }
      }
    }
  }
  
  /**
   * Null when the file had no Placemark; throws if parse was never called, since mHandler is then
   * null.
   */
  public List<WaypointImport> getWaypoints() {
    return mHandler.getWaypoints();
  }
  
  public List<StyleImport> getStyles() {
    return mHandler.getStyles();
  }
  
  /**
   * Collects elements as SAX events arrive; both lists are created lazily at the first Placemark
   * or Style and stay null otherwise.
   */
  private class KmlHandler extends DefaultHandler {
    final StringBuilder mStringAccumulator = new StringBuilder();
    List<WaypointImport> mWaypoints;
    List<StyleImport> mStyles;
    WaypointImport mCurrentWaypoint;
    StyleImport mCurrentStyle;
    /**
     * Starts true and only ever goes false; parse returns it as its result.
     */
    boolean mSuccess = true;
    
    @Override
    public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException {
      try {
        if (uri.startsWith(NS_KML_2) || uri.startsWith(OPENGIS_KML_2) || uri.startsWith(OPENGIS_KML_2_2)) {
          
          // The placemark is added to the list at once, so it is kept even if its name,
          // description or coordinates never appear.
          if (NODE_PLACEMARK.equals(localName)) {
            if (this.mWaypoints == null) {
              this.mWaypoints = new ArrayList<WaypointImport>();
            }
            
            this.mCurrentWaypoint = new WaypointImport();
            this.mWaypoints.add(this.mCurrentWaypoint);
          
          }
          
          if (NODE_STYLE.equals(localName)) {
            if (this.mStyles == null) {
              this.mStyles = new ArrayList<StyleImport>();
            }
            
            this.mCurrentStyle = new StyleImport();
            this.mCurrentStyle.setPointFile(mFilePath.getName());
            // The id attribute is null when absent, and FindStyle then never matches this style.
            this.mCurrentStyle.setName(attributes.getValue("id"));
            this.mStyles.add(this.mCurrentStyle);
          
          }
           
        }
        
      } finally {
           this.mStringAccumulator.setLength(0); // We reset the accumulator.
      }
    }
   
    @Override
    public void characters (char[] ch, int start, int length) throws SAXException {
      // SAX may deliver one text node in several chunks, so text is appended here and read whole
      // at the end tag.
      this.mStringAccumulator.append(ch, start, length);
    }
   
    @Override
    public void endElement (String uri, String localName, String name) throws SAXException {
      if (uri.startsWith(NS_KML_2) || uri.startsWith(OPENGIS_KML_2) || uri.startsWith(OPENGIS_KML_2_2)) {
         
        if (NODE_PLACEMARK.equals(localName)) {
          // Clearing the current placemark lets later name elements count as the document name.
          this.mCurrentWaypoint = null;
        } else if (NODE_NAME.equals(localName)) {
          if (this.mCurrentWaypoint != null) {
            this.mCurrentWaypoint.setName(this.mStringAccumulator.toString());
          }
        } else if (NODE_DESCRIPTION.equals(localName)) {
          if (this.mCurrentWaypoint != null) {
            this.mCurrentWaypoint.setDescription(this.mStringAccumulator.toString());
          }
        } else if (NODE_STYLE_URL.equals(localName)) {
          if (this.mCurrentWaypoint != null) {
            // Every '#' is removed, so styleUrl "#pin" becomes "pin" for FindStyle.
            this.mCurrentWaypoint.setStyleString(this.mStringAccumulator.toString().replaceAll("#",""));
          }
        } else if (NODE_COORDINATES.equals(localName)) {
          if (this.mCurrentWaypoint != null) {
            parseLocation(this.mCurrentWaypoint, this.mStringAccumulator.toString());
          }
        } else if (NODE_COLOR.equals(localName)) {
          // Color, scale and href go to the most recently opened Style, which stays current after
          // its end tag.
          if (this.mCurrentStyle != null) {
            // KML colors are aabbggrr, so dropping the first two characters removes alpha:
            // "ff0000ff" becomes "0000ff". A shorter text is recorded as a failure.
            try {
              this.mCurrentStyle.setColorTag(this.mStringAccumulator.toString().substring(2));
            } catch (IndexOutOfBoundsException e) {
              this.mSuccess = false;
            }
          }
        } else if (NODE_SCALE.equals(localName)) {
          if (this.mCurrentStyle != null) {
            try {
              // Float.parseFloat ignores surrounding whitespace, so " 1.5 " gives 1.5.
              this.mCurrentStyle.setPhotoScale(Float.parseFloat(this.mStringAccumulator.toString()));
            } catch (NumberFormatException e) {
              // a scale that is no number is recorded as a failure
              this.mSuccess = false;
            }
          }
        } else if (NODE_HREF.equals(localName)) {
          if (this.mCurrentStyle != null) {
            // Trimmed, unlike name and description, which keep any surrounding whitespace.
            this.mCurrentStyle.setIconhref(this.mStringAccumulator.toString().trim());
          }
        }
         
        // A name outside any placemark is the document name
        if ((mCurrentWaypoint == null) && (NODE_NAME.equals(localName))){
          // Each such name overwrites the previous one, so the last in the file is kept; a name
          // inside a Style also lands here.
          KMLName = this.mStringAccumulator.toString();
        }
      }
         
    }
    
    @Override
    public void error(SAXParseException e) throws SAXException{
      // Only the flag is cleared; since nothing is thrown, parsing goes on after a recoverable
      // error.
      this.mSuccess = false;
    }
    
    @Override
    public void fatalError(SAXParseException e) throws SAXException{
      this.mSuccess = false;
    }
    
    private void parseLocation(LocationPoint locationNode, String location) {
      final Matcher m = sLocationPattern.matcher(location);
      if (m.matches()) {
        try {
          // KML gives longitude first: "10.5,47.2,800" yields longitude 10.5, latitude 47.2 and
          // elevation 800, with surrounding whitespace ignored by parseDouble.
          final double longitude = Double.parseDouble(m.group(1));
          final double latitude = Double.parseDouble(m.group(2));
          
          // Position is set before the elevation is parsed, so a bad third value keeps the
          // position and drops only the elevation.
          locationNode.setLocation(latitude, longitude);
           
          if (m.groupCount() == 3 && m.group(3) != null) {
            locationNode.setElevation(Double.parseDouble(m.group(3)));
          }
        } catch (NumberFormatException e) {
          // ignore malformed coordinates
        }
      }
    }        
    
    public List<WaypointImport> getWaypoints() {
      return this.mWaypoints;
    }
    
    public List<StyleImport> getStyles() {
      return this.mStyles;
    }
    
    // Matches the style id, also with a "-normal" suffix removed
    public StyleImport FindStyle (String pName) {
      StyleImport tmpStyle = null;
      // Returns null when the file had no Style or no name fits, and parse then stores null on the
      // waypoint.
      if (mStyles == null) {
        return tmpStyle;
      }
      for (StyleImport s : mStyles) {
        // The first match wins, so style "pin-normal" is found for styleUrl "pin". A style without
        // an id has no name and matches nothing.
        if (s.getName() != null && (s.getName().equals(pName) || s.getName().replace("-normal", "").equals(pName))) {
          tmpStyle = s;
          break;
        }
      }
      return tmpStyle;
    }
    
    boolean getSuccess() {
      return this.mSuccess;
    }
}
}
