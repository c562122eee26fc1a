/*
 * Writes small KML files to a temporary folder and checks what KmlParser reads from them: document
 * and placemark names, coordinates, altitude and styles linked by styleUrl. The first file is well
 * formed, so parse returns true; the second holds invalid style values, so parse returns false but
 * still keeps the placemark.
 */
package com.jaltemex.OfflineWaypoints.Parsers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class KmlParserTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/** Coordinates are lon,lat[,alt] in any KML 2 namespace; a styleUrl finds its Style (also "-normal", also declared later). */
	@Test
	public void coordinatesAndStyles() throws Exception {
		File lKml = mFolder.newFile("a.kml");
		// Coordinates are split across whitespace and newlines and ordered lon,lat,alt, so 8.5 is
		// the longitude and 47.25 the latitude.
		Files.write(lKml.toPath(), ("<kml xmlns=\"http://earth.google.com/kml/2.1\"><Document><name>Doc</name>"
				+ "<Placemark><name>A</name><styleUrl>#red</styleUrl><Point><coordinates>\n  8.5,47.25,120\n</coordinates></Point></Placemark>"
				+ "<Placemark><name>B</name><styleUrl>#none</styleUrl><Point><coordinates>-0.125,51.5</coordinates></Point></Placemark>"
				+ "<Placemark><name>C</name><Point><coordinates>8.5 47.25</coordinates></Point></Placemark>"
				+ "<Style id=\"red-normal\"><IconStyle><color>ff0000ff</color><scale>1.5</scale><Icon><href> http://h/pin.png </href></Icon></IconStyle></Style>"
				+ "</Document></kml>").getBytes());
		KmlParser lParser = new KmlParser(lKml.getPath());
		assertTrue(lParser.parse());
		assertEquals("Doc", lParser.getName());
		List<WaypointImport> lPoints = lParser.getWaypoints();
		assertEquals(47.25, lPoints.get(0).getLatitude(), 1e-6);
		assertEquals(8.5, lPoints.get(0).getLongitude(), 1e-6);
		assertEquals(120, lPoints.get(0).ToGeoPoint().getAltitude());
		StyleImport lStyle = lPoints.get(0).getStyleImport();
		assertEquals("red-normal", lStyle.getName());
		// The ID joins the trimmed href and the colour without its first two hex digits:
		// "ff0000ff" becomes "0000ff".
		assertEquals("http://h/pin.png&color0000ff", lStyle.getIDString());
		assertEquals(1.5f, lStyle.getPhotoScale(), 0);
		assertEquals(51.5, lPoints.get(1).getLatitude(), 1e-6);
		assertEquals(-0.125, lPoints.get(1).getLongitude(), 1e-6);
		assertNull(lPoints.get(1).getStyleImport());
		// The OR of both E6 values is 0 only when each of them is 0.
		assertEquals(0, lPoints.get(2).getLatitudeE6() | lPoints.get(2).getLongitudeE6());

		// a style without id, an empty colour and a scale that is no number are reported, not thrown
		File lBad = mFolder.newFile("b.kml");
		// An inline Style with no id, an empty color and the scale "big", under the 2.2 namespace.
		Files.write(lBad.toPath(), ("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Placemark><name>D</name><Style><IconStyle><color></color><scale>big</scale>"
				+ "</IconStyle></Style><Point><coordinates>8.5,47.25</coordinates></Point></Placemark></kml>").getBytes());
		lParser = new KmlParser(lBad.getPath());
		// false reports the bad style; the waypoint is still read, with its style left out.
		assertFalse(lParser.parse());
		assertEquals("D", lParser.getWaypoints().get(0).getName());
		assertNull(lParser.getWaypoints().get(0).getStyleImport());
	}
}
