/*
 * Parses an ad XML document from a byte array, decoded as UTF-8, with an Android pull parser, and
 * hands each completed group of elements to the downloader as a record. parse sets up the parser
 * and parseEvents walks its events, tracking a nesting level that an AdParser updates on every
 * start and end tag. On an end tag where AdParser.isValidGroupPair reports a finished group,
 * handleEndTag checks for cancellation and passes the built record to saveAdData2. Every failure
 * comes out as an AdXmlException carrying the underlying error text.
 */
package jp.co.welrirel.admodule.admanager.adcode;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AdXmlParser {

	public static final String ENCODING_UTF8 = "utf-8"; //$NON-NLS-1$
	private final int maxCampaigns;
	private final boolean extended;

	private static final int TAG_LEVEL_START = 2;
	private static final int TAG_LEVEL_END = 3;

	/** 名前空間. */
	private final String namespace;
	
	/**
	 * max is passed to each AdParser as maxCampaigns; extended selects the constructor that also
	 * receives TAG_LEVEL_END.
	 */
	public AdXmlParser(final String namespace, final int max, final boolean extended) {
		this.namespace = namespace;
		maxCampaigns = max;
		this.extended = extended;
	}

	/**
	 * Returns the new level. A ValidationException is logged and parsing goes on, while
	 * cancellation throws ZoneFormatException, which parseEvents turns into an AdXmlException.
	 * When endElement throws, the level stays unchanged.
	 */
	private int handleEndTag(final AdDownloader downloader, final XmlPullParser parser, final int level,
			final AdParser xmlParser, final String text) throws ZoneFormatException {
		String endTag = null;
		int newLevel = level;
		try {
			endTag = parser.getName();
			newLevel = xmlParser.endElement(level, endTag);

			if (AdParser.isValidGroupPair(level, newLevel)) {
				if (downloader.isCanceled()) {
					throw new ZoneFormatException("user cancel."); //$NON-NLS-1$
				}
				downloader.saveAdData2(xmlParser.buildRecord(newLevel, namespace));
			}
			
		} catch (final ValidationException e) {
			AdDownloader.logIfEnabled(e.toString());
		} catch (final UnknownTagException e) {
			// 構造タグでなければ値タグとして扱う
			try {
				// The text is the last TEXT event seen since the most recent start tag, or empty
				// if there was none.
				xmlParser.setTagValue(level, endTag, text);
			} catch (final UnknownTagException ex) {
				AdDownloader.logObject(ex, "#endTag()"); //$NON-NLS-1$
			}
		}
		return newLevel;
	}

	private int handleStartTag(final XmlPullParser parser, int level, final AdParser xmlParser)
			throws ZoneFormatException {
		try {
			level = xmlParser.startElement(level, parser.getName());
		} catch (final UnknownTagException e) {
			AdDownloader.logObject(e, "#startTag()"); //$NON-NLS-1$
		}
		return level;
	}

	private void parseEvents(final AdDownloader downloader, final XmlPullParser parser) throws AdXmlException {
		String parseError = ""; //$NON-NLS-1$
		if (parser == null) {
			parseError = "Illigal argument."; //$NON-NLS-1$
		} else {
			try {
				final AdParser xmlParser;
				if (!extended) {
					xmlParser = new AdParser(maxCampaigns, TAG_LEVEL_START);
				} else {
					xmlParser = new AdParser(maxCampaigns, TAG_LEVEL_START, TAG_LEVEL_END);
				}

				int index = parser.getEventType();
				String value = ""; //$NON-NLS-1$
				int level = 0;
				while (index != XmlPullParser.END_DOCUMENT) {
					switch (index) {
					case XmlPullParser.START_DOCUMENT:
						level = 0;
						break;
					case XmlPullParser.START_TAG:
						// Clearing the text at each start tag means that, for <a>x</a><b/>, the
						// end of b sees an empty value instead of x.
						value = ""; //$NON-NLS-1$
						level = handleStartTag(parser, level, xmlParser);
						break;
					case XmlPullParser.END_TAG:
						level = handleEndTag(downloader, parser, level, xmlParser, value);
						break;
					case XmlPullParser.TEXT:
						value = parser.getText();
						break;
					default:
						break;
					}
					index = parser.next();
				}
			} catch (final IOException e) {
				parseError = e.toString();
			} catch (final XmlPullParserException e) {
				parseError = e.toString();
			} catch (final ZoneFormatException e) {
				parseError = e.toString();
			}
		}
		// An empty message means success; any caught error stops parsing at the event where it
		// occurred.
		if (parseError.length() > 0) {
			throw new AdXmlException(parseError);
		}
	}

	public void parse(final AdDownloader downloader, final byte[] xmlContent, final int length)
														throws AdXmlException {

		AdDownloader.logIfEnabled("XML Parse:Max Campaigns = " + maxCampaigns); //$NON-NLS-1$

		// length may be smaller than the array, and only the first length bytes are parsed.
		if ((downloader == null) || (xmlContent == null) || (xmlContent.length < length)) {
			throw new AdXmlException("Invalid argument."); //$NON-NLS-1$
		}

		String parseError = ""; //$NON-NLS-1$

		final XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(xmlContent, 0, length), ENCODING_UTF8);
			parseEvents(downloader, parser);
		} catch (final XmlPullParserException e) {
			parseError = e.toString();
		}
		if (parseError.length() > 0) {
			throw new AdXmlException(parseError);
		}
	}
}
