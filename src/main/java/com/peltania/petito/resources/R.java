package com.peltania.petito.resources;

public final class R {
	public static final class raw {
		public static final int boing = 0x7f0c0000;
	}

	public static final class drawable {
		public static final int notify_icon_small = 0x7f060150;
		public static final int petito_notification = 0x7f060155;
	}
}
