/*
 * Error codes that VmsgXmlFactoryException carries to name the kind of failure.
 */
package com.ixlalor.plugins.mms;

public enum VmsgErrors {
    MISSING_TAG_NAME,
    MISMATCHED_TAG,
    XML_PARSER_CREATION,
    NO_ENCLOSING_ELEMENT,
    IO
}
