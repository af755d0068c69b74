// Stand-in for the vendor viewer SDK (com.caltemex.showpdf): the viewer's page layout modes.
package com.caltemex.showpdf;

public enum PageMode {
    SinglePage, MultiPage
}
