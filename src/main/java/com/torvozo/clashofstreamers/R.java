package com.torvozo.clashofstreamers;

public final class R { 
	private R() { }

	public static final class style {
		private style() {}
		public static final int UnityThemeSelector = 0x7f100145;
		public static final int UnityThemeSelector_Translucent = 0x7f100146;
		public static final int BaseUnityTheme = 0x7f1000a5;
	}

	public static final class string {
		private string() {}
		public static final int app_name = 0x7f0f002d;
		public static final int default_web_client_id = 0x7f0f0070;
		public static final int firebase_database_url = 0x7f0f0076;
		public static final int gcm_defaultSenderId = 0x7f0f0078;
		public static final int google_api_key = 0x7f0f0079;
		public static final int google_app_id = 0x7f0f007a;
		public static final int google_crash_reporting_api_key = 0x7f0f007b;
		public static final int google_storage_bucket = 0x7f0f007c;
		public static final int project_id = 0x7f0f007f;
		public static final int game_view_content_description = 0x7f0f0077;
	}
}
