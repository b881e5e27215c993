/*
 * Turns XML from a string, a stream or a URL into a W3C DOM Document. loadUrl starts a
 * DocumentLoadTask, which fetches the URL in the background and hands the stream to this loader's
 * parse. The result goes to ParseCallback.parsedSuccessfully, or failedToParse gets a code picked
 * from the exception type. Every parse overload ends in parseDocument, which replays the pull
 * events into a new Document.
 */
package jp.lorlevik.fluctsdk.internal.vast;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.lorlevik.fluctsdk.shared.logevent.LorlevikAsyncTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parse xml file and its url to {@link Document}.
 */
public class XmlDocumentLoader {

    public interface ParseCallback {
        void parsedSuccessfully(Document document);

        void failedToParse(int error, Throwable cause);
    }
    /**
     * Holds the loader and callback for one URL load; error carries the failure from the worker
     * step to onCancelled.
     */
    public static class DocumentLoadTask extends LorlevikAsyncTask<String, Void, Document> {

        public final XmlDocumentLoader parser;
        public final ParseCallback callback;
        public Throwable error;

        public DocumentLoadTask(XmlDocumentLoader parser, ParseCallback parseCallback) {
            super(Feature.XML_PARSE_URL);
            this.parser = parser;
            this.callback = parseCallback;
        }

        @Override
        @MainThread
        public void onPreExecute() {
        }

        @Override
        @WorkerThread
        public Document doInBackground(String... params) {
            Document document;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(params[0]).openConnection();
                // Connect and read each give up after 2000 ms by raising SocketTimeoutException,
                // which onCancelled maps to code 1.
                connection.setConnectTimeout(2000);
                connection.setReadTimeout(2000);
                connection.setInstanceFollowRedirects(true);
                connection.connect();
                document = parser.parse(connection.getInputStream());
            } catch (Throwable error) {
                this.error = error;
                cancel(true);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return document;
        }

        @Override
        @WorkerThread
        public void onPostExecute(Document document) {
            callback.parsedSuccessfully(document);
        }

        @Override
        @MainThread
        public void onCancelled() {
            int errorCode;
            // Codes are 1 for a socket timeout, 2 for an XmlPullParserException and 3 for anything
            // else, including a null error.
            if (error instanceof SocketTimeoutException) {
                errorCode = 1;
            } else if (error instanceof XmlPullParserException) {
                errorCode = 2;
            } else {
                errorCode = 3;
            }
            callback.failedToParse(errorCode, error);
        }
    }

    public Document parse(InputStream inputStream) throws XmlPullParserException, ParserConfigurationException, IOException {
        // Stream input defaults to UTF-8 decoding.
        return parse(inputStream, "UTF-8");
    }

    public Document parse(InputStream inputStream, String inputEncoding) throws XmlPullParserException, ParserConfigurationException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);

        XmlPullParser parser = factory.newPullParser();
        parser.setInput(inputStream, inputEncoding);
        return parseDocument(parser);
    }

    public Document parse(String xml) throws XmlPullParserException, ParserConfigurationException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);

        XmlPullParser parser = factory.newPullParser();
        // A reader supplies characters directly, so no encoding is given here.
        parser.setInput(new StringReader(xml));
        return parseDocument(parser);
    }

    public Document parseDocument(XmlPullParser parser) throws ParserConfigurationException, IOException, XmlPullParserException {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // currentNode is where the next element or text goes: a start tag descends into the new
        // element and an end tag climbs back to its parent, so nesting mirrors the source.
        Node currentNode = document;
        while (true) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    // With namespace awareness on, getName and getAttributeName give local names,
                    // so prefixes are not kept in the DOM.
                    Element element = document.createElement(parser.getName());
                    for (int index = 0; index < parser.getAttributeCount(); ++index) {
                        element.setAttribute(parser.getAttributeName(index), parser.getAttributeValue(index));
                    }
                    currentNode.appendChild(element);
                    currentNode = element;
                    break;
                case XmlPullParser.TEXT:
                    // Whitespace-only text between tags is skipped; other text is trimmed and set
                    // as the node's whole content, so a later text event in the same element
                    // replaces an earlier one.
                    String text = parser.getText().trim();
                    if (text.length() > 0) {
                        currentNode.setTextContent(text);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    Node parent = currentNode.getParentNode();
                    currentNode = parent;
                    break;
                // Only the end of the document leaves the loop; other event types are ignored, and
                // malformed input ends it by throwing from next().
                case XmlPullParser.END_DOCUMENT:
                    document.normalizeDocument();
                    return document;
            }
        }
    }

    public void loadUrl(String url, ParseCallback parseCallback) {
        new DocumentLoadTask(this, parseCallback).execute(url);
    }
}
