/* Stand-in for the Google User Messaging Platform (consent) SDK: no consent service is asked. */
package com.google.android.ump;

public interface ConsentInformation {
	enum PrivacyOptionsRequirementStatus {
		UNKNOWN, NOT_REQUIRED, REQUIRED
	}

	PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus();
}
