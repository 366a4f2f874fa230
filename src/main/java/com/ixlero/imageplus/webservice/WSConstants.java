package com.ixlero.imageplus.webservice;

/**
 * Constants of the web service requests; the request names are written where the URLs are built.
 */
public class WSConstants {
}
