package com.elratia.it;

import android.os.Bundle;

/**
 * Privacy policy and FAQ pages: TermsOfUse showing another page. The String extra "page" chooses it:
 * "privacy" the privacy policy; "faq" (from Support) and "faq_signup" (from the sign-in chooser)
 * the FAQ.
 */
public class Privacy extends TermsOfUse {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title_caption.setText(isPrivacy() ? "Privacy Policy" : "FAQ");
	}

	@Override
	String pageUrl() {
		return isPrivacy() ? "https://www.sample.example/static/v2/privacy-policy.html" : "https://www.sample.example/static/v2/faq.html";
	}

	private boolean isPrivacy() {
		return "privacy".equals(getIntent().getStringExtra("page"));
	}
}
