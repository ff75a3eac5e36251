package app;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.sqlcipher.database.SQLiteDatabase;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import app.account.SessionManager;

public class XmlLoader {

    /**
     * Errors are only logged, so this returns normally whether or not the whole asset was loaded.
     * Rows inserted before a failure are written as the parse goes.
     */
    public void loadAssetXml(Context ctx, SQLiteDatabase db, String assetName)
    {
        try {
            /* Get a SAXParser from the SAXPArserFactory. */
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // the handler matches elements by their local name
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();

            /* Get the XMLReader of the SAXParser we created. */
            XMLReader xr = sp.getXMLReader();
            /* Create a new ContentHandler and apply it to the XML-Reader*/
            XmlDataHandler xmlDataHandler = new XmlDataHandler(db, SessionManager.createUserRepository());
            // Each loader call uses a fresh handler, so no current-element state carries over
            // between assets.
            xr.setContentHandler(xmlDataHandler);

            // assetName is relative to the assets folder. A missing asset throws IOException,
            // which is logged below.
            InputStream is = ctx.getResources().getAssets().open(assetName);

            /* Parse the xml-data from the asset. */

            try {
                xr.parse(new InputSource(is));
            } finally {
                is.close();
            }
            /* Parsing has finished. */

        } catch (ParserConfigurationException e) {
            Log.e("SAX XML", "sax parse error", e);
        } catch (SAXException e) {
            Log.e("SAX XML", "sax error", e);
        } catch (IOException e) {
            Log.e("SAX XML", "sax parse io error", e);
        }
    }
}
