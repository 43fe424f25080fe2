package com.calveria.log;

public final class R
{
	private R() {}
	public static final class xml
	{
		public static final int m_t_d_file_paths=2132017163;
		private xml() {}
	}

	public static final class string {
		public static final int as_logs_directory = 2131820576;
		public static final int check_support_log = 2131820611;
		private string() {}
	}
}
