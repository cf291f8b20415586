// Stand-in for the vendor privacy-consent widget's click listener type, known here only under the
// placeholder name com.torviria.widget.privacycompliance.CacheFileIo (not on Maven Central).
// VPrivacyComplianceView.registerPrivacyViewClickListener takes one and calls none of its methods.
package com.torviria.widget.privacycompliance;

public interface CacheFileIo {
}
