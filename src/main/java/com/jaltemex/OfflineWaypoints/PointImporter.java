package com.jaltemex.OfflineWaypoints;

import com.jaltemex.OfflineWaypoints.Parsers.GpxParser;
import com.jaltemex.OfflineWaypoints.Parsers.KmlParser;
import com.jaltemex.OfflineWaypoints.Parsers.Style;
import com.jaltemex.OfflineWaypoints.Parsers.StyleImport;
import com.jaltemex.OfflineWaypoints.Parsers.WaypointImport;
import com.jaltemex.OfflineWaypoints.utils.BitmapHelper;
import com.jaltemex.OfflineWaypoints.utils.FileCopy;
import com.jaltemex.OfflineWaypoints.utils.ZipFile;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.tileprovider.constants.SharedConfig;

/**
 * Class that handles importing waypoint files.
 */
public class PointImporter {

    public String getFileNameFromURL(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public boolean isValid(WaypointImport pImport) {

        return ((pImport.getLatitudeE6() != 0 || pImport.getLongitudeE6() != 0) && pImport.getStyleImport() != null);

    }


    /**
     * Called to import a waypoint file contained in a file or contained within a url
     *
     * @param pFile     file
     * @param pURL      url that contains the file
     * @param pNewFile  new file
     * @param pMyApplication   MyApplication context
     * @return  a string resource of the result
     */
    public int importWaypointFile(File pFile, String pURL, boolean pNewFile, MyApplication pMyApplication) {
        int lResult;

        // if a uri is passed
        //   download file from url to location
        //   else import file
        File lFile = null;
        if(pURL==null) // if no url passed
            // use file passed
            lFile = pFile;
        else {
            File lWPPath = new File(SharedConfig.APPWAYPOINTPATH.toString() + "/");

            if (lWPPath.exists() || lWPPath.mkdirs()) {

                // now download the file
                DownLoadManager lDownLoadManager = new DownLoadManager();
                File lWPFile;
                lResult = R.string.urlisinvalid;
                try {
                    URL lURL = new URL(pURL);
                    // download to my files
                    lWPFile = new File(lWPPath.toString() + "/" + getFileNameFromURL(lURL.getFile()));

                    lDownLoadManager.AddDownloadItem(lURL, lWPFile);

                    DownloadFiles(lDownLoadManager);

                    if (!lDownLoadManager.getDownloadedFiles().get(0).getSuccess())
                        return R.string.therewasaproblemdownloadingyourkmlfile;
                    lFile = lWPFile;
                } catch (Exception e) {
                    return lResult;
                }
            }
            else
                return R.string.therewasaproblemdownloadingyourkmlfile; // no folder to download to

        }

        // we have a valid file to import

        lResult = R.string.nullvalue;
        if(lFile.isFile()) {

            if (pNewFile && !Globals.getWPStyles().StartNewWaypointCollection(false, Globals.MakeValidFileName(lFile.getName().substring(0, lFile.getName().length() - 4)), pMyApplication))
                return R.string.couldnotcreatenewfilefailed; // can't start

            if (lFile.getName().substring(lFile.getName().length() - 4).equals(".kml")) // ends with kml
                // import kml file from the private folder
                return importKML(lFile,pMyApplication);
            else {
                if (lFile.getName().substring(lFile.getName().length() - 4).equals(".kmz")) // ends with kmz
                    // KMZ File here !
                    // import kmz file from the private folder
                    return importKMZ(lFile,pMyApplication);
                else
                    if (lFile.getName().substring(lFile.getName().length() - 4).equals(".gpx")) // ends with gpx
                        // import gpx file from the private folder
                        return importGPX(lFile,pMyApplication);
                return R.string.thisisnotakml;
            }
        }

        return lResult;
    }


    /**
     * If file is a GPX file process it into waypoints. File downloaded already.
     *
     * @param pGPX  GPX file
     * @param pMyApplication  MyApplication context
     * @return result string resource
     */
    private int importGPX(File pGPX, MyApplication pMyApplication) {

        GpxParser lGPX = new GpxParser(pGPX.toString());
        lGPX.parse(); // process

        StyleImport lStyle = new StyleImport(Globals.getDefaultStyle());

        for (WaypointImport lWaypointImport : lGPX.getWaypoints())
            lWaypointImport.setStyleImport(lStyle);

        return ProcessWaypoints(lGPX.getWaypoints(),null);

    }

    private int importKML(File pKML, MyApplication pMyApplication) {

        // create a XML object based on the kml file
        KmlParser lKML = new KmlParser(pKML.toString());
        lKML.parse(); // process

        return ProcessWaypoints(lKML.getWaypoints(),null);
    }

    private int importKMZ(File pKMZ, MyApplication pMyApplication) {

        // its a zip so unpack it to your own directory
        ZipFile lKMZFile = new ZipFile(pKMZ);
        // unzip file in kmz to my directory

        List<File> lZipFiles = lKMZFile.UnzipAll();

        File lKMLFile = lZipFiles.get(lKMZFile.KMLIndex);

        KmlParser lKML = new KmlParser(lKMLFile.toString());
        lKML.parse(); // process

        // temp files unzipped from the kmz are removed after processing
        int lResult = ProcessWaypoints(lKML.getWaypoints(), lZipFiles);

        for (File lFile : lZipFiles)
            lFile.delete();

        return lResult;

    }

    /**
     * @param pWayPoints  List of unprocessed waypoints
     * @param pTempFiles        List of temp files
     * @return a string resource of the result
     */
    public int ProcessWaypoints(List<WaypointImport> pWayPoints, List<File> pTempFiles) {

        int lReturn = R.string.importsuccessful;

        /* Temp List of Waypoints after checking for a valid Style */
        List<WaypointImport> lWaypoints = new ArrayList<>();

        StyleImport lDefStyle = new StyleImport(Globals.getDefaultStyle());

        // iterate passed waypoints list
        for(WaypointImport lWaypointImport:pWayPoints) {
            if (isValid(lWaypointImport)) {
                // check and fix uris advanced style if used
                if(lWaypointImport.getStyleImport().getInternalIconName().equals("") && lWaypointImport.getStyleImport().getIconhref().equals("")) {
                    // fix data
                    lWaypointImport.setStyleImport(lDefStyle);
                }
                lWaypoints.add(lWaypointImport);
            }
            else
                lReturn = R.string.invalidwaypointfile; /* if any points invalid     */
                                                        /* we want to return fail   */
        }

        /*  Now we know we have valid waypoints */

        List<StyleImport> lNewStyles = new ArrayList<>();
        StyleImport lStyle;

        boolean lDownloadPhoto;

        // create temps list of style to download
        DownLoadManager lDownLoadManager = new DownLoadManager();

        // create folder to store the photos/icons
        File lWPDir = new File(SharedConfig.APPPOIPATH.toString() + "/" + Globals.getWPStyles().getName() + "/");

        if (!lWPDir.exists())
            if (!lWPDir.mkdirs())
                return lReturn;



        /* find unique styles to download (some use the same icons)*/
        for(WaypointImport lWaypointImport:lWaypoints) {

            lDownloadPhoto = true;

            if (!lWaypointImport.getStyleImport().getIconhref().equals("") && lWaypointImport.getStyleImport().getInternalIconName().equals("")) {

                // We skip if already in a list
                // as we only wish to finish with
                // a list of styles that need to be downloaded

                lStyle = null;

                // Does style already need to be downloaded ??
                // if already a new style that will be downloaded
                // just grab reference to it

                for(StyleImport lS:lNewStyles) {
                    if (lS.getIconhref().equals(lWaypointImport.getStyleImport().getIconhref()))
                        lDownloadPhoto = false; // already going to download
                    // grab a reference to it
                    if (lS.getIDString().equals(lWaypointImport.getStyleImport().getIDString())) {
                        lStyle = lS; // the style
                        break; // stop looking as we have the reference to the style
                    }

                }

                // We should either have found a style to reference
                // or still not found one
                if (lStyle == null) {

                    // check mStyles for a style that has that ID String
                    // if match grab a clone
                    Style lRegStyle = Globals.getWPStyles().GetStyleWithIDString(lWaypointImport.getStyleImport().getIDString());
                    if (lRegStyle != null) {
                        lStyle = new StyleImport(lRegStyle);
                        lStyle.setStyle(lRegStyle);
                    }
                    // check the url for a match

                    if (Globals.getWPStyles().GetStyleWithUrlOf(lWaypointImport.getStyleImport().getIconhref()) != null)
                        lDownloadPhoto = false;
                }

                // If the style was already used we don't need to download it again

                if (lStyle != null) // reuse the style
                    lWaypointImport.setStyleImport(lStyle);
                else {


                    // style does not exist yet
                    // must create new style

                    lStyle = lWaypointImport.getStyleImport(); // use the Parsed Temp Style

                    try {
                        // the uri is a url
                        if (lWaypointImport.getStyleImport().getIconhref().startsWith("http") || pTempFiles == null) {
                            // we need to download the file
                            URL lURL = new URL(lWaypointImport.getStyleImport().getIconhref());

                            File lFile = new File(lWPDir.toString() + "/" + getFileNameFromURL(lURL.getFile()));

                            if (lDownloadPhoto) { // avoid duplicate downloads when using the same style

                                while (lFile.exists()) { // just in case file exists
                                    //Rename file to make unique
                                    lFile = Globals.AddToFileName(lFile);
                                }

                                // set local file
                                // should always be unique so no need to check for
                                // match
                                lStyle.setIconLocal(lFile.getName());

                                // add item to download list in Temp Style
                                lStyle.setDownloadFile(lDownLoadManager.AddDownloadItem(lURL, lFile));

                            } else
                                lStyle.setIconLocal(lFile.getName()); // Is the file already downloaded ?

                        } else { // the uri is to a file path
                            for (File lFile : pTempFiles) {
                                // the uri was to a kmz so tempfiles should have been created
                                // if iconhref aka uri is only the filename and not the full path
                                if (lFile.toString().endsWith(lWaypointImport.getStyleImport().getIconhref())) {
                                    // new file
                                    File lDestinationFile = new File(lWPDir.toString() + "/" + lFile.getName());

                                    // if fail no icon found so default
                                    try {
                                        FileCopy.copy(lFile, lDestinationFile);
                                        // set local file
                                        lStyle.setIconLocal(lFile.getName());

                                        break; // found icon stop looking for more
                                    } catch (IOException e) {
                                        // any problem use default image
                                        lWaypointImport.setStyleImport(lDefStyle);

                                    }
                                }
                            }
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                }

                lNewStyles.add(lStyle); // add filled style to list

            }
        }

        // download images
        if(lDownLoadManager.getFilesToDownLoad().size()>0) {
            DownloadFiles(lDownLoadManager);
        }

        // All icons should either downloaded already or a default icon used

        // waypoints sharing a style share its recoloured icon, which is made once
        List<StyleImport> lRecoloured = new ArrayList<>();
        for(WaypointImport lWaypointImport:lWaypoints) {

            if (!lWaypointImport.getStyleImport().getFileDownloadSuccess())
                lReturn =  R.string.notalliconscouldbedownloaded;
            else {
                // replace colors in bitmap if needed
                if(!"".equals(lWaypointImport.getStyleImport().getColorTag()) && !lRecoloured.contains(lWaypointImport.getStyleImport())) {
                    StyleImport lStyleImport = lWaypointImport.getStyleImport();
                    lRecoloured.add(lStyleImport);

                    File lFile = new File(lWPDir.toString() + "/" + lStyleImport.getIconLocal());
                    float lScale = lStyleImport.getPhotoScale();
                    if(lScale == 0)
                        lScale = 1; // avoid issue with bad formatted kml

                    lStyleImport.setIconLocal(BitmapHelper.ReplaceBitMapColorAndScale(lFile, "FFFFFF",
                                              lStyleImport.getColorTag(), lScale));
                }
            }

            Globals.getWPStyles().AddWaypoint(lWaypointImport); // add waypoint to the active point collection

        }

        return lReturn;

    }

    private void DownloadFiles(DownLoadManager pDownLoadManager) {

        pDownLoadManager.StartDownloads();

        final long lCurrentTime = System.currentTimeMillis();
        final long lTimeOut = Globals.ONE_MINUTE;
        while (!pDownLoadManager.getAllFilesDone())
            if (System.currentTimeMillis() - lCurrentTime > lTimeOut)
                break;

    }

}
