package com.lanravo.util;

import dagger.internal.Factory;

/**
 * XmlParseHelper has an @Inject constructor with no arguments, so one shared factory instance
 * serves every caller. Each get builds a new helper.
 */
public final class XmlParseHelper_Factory implements Factory<XmlParseHelper> {
  private static final XmlParseHelper_Factory INSTANCE = new XmlParseHelper_Factory();

  @Override
  public XmlParseHelper get() {
    return new XmlParseHelper();
  }

  public static XmlParseHelper_Factory create() {
    return INSTANCE;
  }

  public static XmlParseHelper newXmlParseHelper() {
    return new XmlParseHelper();
  }
}
