package com.quadania.jrzshtest.LOLTD.huawei;

public final class R {

	public static final class attr {
	}

	public static final class drawable {
		public static final int icon = 0x7f020000;
		public static final int launch_lol = 0x7f020001;
		public static final int loltd_icon = 0x7f020002;
	}

	public static final class id {
		public static final int loltd_imageView1 = 0x7f050000;
	}

	public static final class layout {
		public static final int welcome_loltd = 0x7f030000;
	}

	public static final class string {
		public static final int app_name = 0x7f040000;
		public static final int dummy_button = 0x7f040002;
		public static final int dummy_content = 0x7f040003;
		public static final int title_activity_movieplayer = 0x7f040001;
		public static final int title_activity_movie_player = 0x7f040004;
	}

}
