package com.lanravo.util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Parses an XML document into an XmlParsable: the document's root tag must be the one the class
 * names, and each child element of the root is handed to the object's parseTag.
 */
public class XmlParseHelper {

    private XmlPullParser mParser;

    @Inject XmlParseHelper() {
    }

    /**
     * The parser of the document being parsed, positioned on the tag handed to parseTag.
     */
    public XmlPullParser getParser() {
        return mParser;
    }

    /**
     * Skips the element whose START_TAG the parser is on, with everything inside it, leaving the
     * parser on its END_TAG.
     */
    public void skip() throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth != 0) {
            switch (mParser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Makes a new aClass and fills it from the document. The object's parseTag must leave the
     * parser on the END_TAG of the child it was given.
     */
    public <T extends XmlParsable> T parse(XmlPullParser aParser, Class<T> aClass)
            throws XmlPullParserException, InstantiationException, IllegalAccessException, IOException {
        T result = aClass.newInstance();
        mParser = aParser;
        while (mParser.next() != XmlPullParser.START_TAG) {
            // Skips the document start and anything before the root element.
        }
        mParser.require(XmlPullParser.START_TAG, null, result.getRootTagName());
        while (mParser.next() != XmlPullParser.END_TAG) {
            if (mParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            result.parseTag(this, mParser.getName());
        }
        return result;
    }

    /**
     * A class that XmlParseHelper.parse fills. It needs a public no-argument constructor.
     */
    public interface XmlParsable {
        String getRootTagName();

        /**
         * Reads the child element aName the parser is on, up to and including its END_TAG.
         */
        void parseTag(XmlParseHelper aHelper, String aName) throws IOException, XmlPullParserException;
    }
}
