/*
 * Holds the app's integer codes, grouped by prefix: dialog ids, request codes, share sizes, file
 * and page directions, viewer states, transitions, save formats, conversion flags, file type ids,
 * file sources, commands, user actions and tracked events. Each group is a small run of values
 * starting at 0 or 1, so numbers repeat across groups and a value only means something together
 * with its group. The PIL_CONVERT group alone is a set of bit flags meant to be combined.
 */
package com.ixvito.fivfree;

class Constants
{
	/**
	 * Dialog ids run from 0 to 11 without gaps; a new dialog needs the next unused number so it
	 * does not clash with an existing one.
	 */
	public static final int ABOUT_DIALOG = 0;
	public static final int INFO_DIALOG = 1;
	public static final int VIEW_DIALOG = 2;
	public static final int HELP_DIALOG = 3;
	public static final int LICENSE_DIALOG = 4;
	public static final int EXIT_DIALOG = 5;
	public static final int SHOW_LICENSE_DIALOG = 6;
	public static final int BOOKMARK_DIALOG = 7;
	public static final int BOOKMARKLIST_DIALOG = 8;
	public static final int SHOWDIR_DIALOG = 9;
	public static final int BUSY_DIALOG = 10;
	public static final int DICOMLEVEL_DIALOG = 11;

	/**
	 * Request codes start at 1 and run to 11, each distinct, so a returned result can be matched
	 * to the request that produced it.
	 */
	static final int REQUEST_FILEOPEN = 1;
	static final int REQUEST_LICENSE = 2;
	static final int REQUEST_SETTINGS = 3;
	static final int REQUEST_RECENTLIST = 4;
	static final int REQUEST_CAPTURE = 5;
	static final int REQUEST_SHARE  = 6;
	static final int REQUEST_FILESAVE = 7;
	static final int REQUEST_RESIZE = 8;
	static final int REQUEST_CROP = 9;
	static final int REQUEST_SAVEPDF = 10;
	static final int REQUEST_ANNOUNCEMENTS = 11;

	/**
	 * Share sizes run from 0 for full size down through half and quarter size, with 3 for the MMS
	 * option.
	 */
	public static final int SHARE_ORIGINAL = 0;
	public static final int SHARE_HALFSIZE = 1;
	public static final int SHARE_QUARTERSIZE = 2;
	public static final int SHARE_MMS = 3;

	/**
	 * FILE_PREVIOUS and FILE_NEXT take 3 and 4 rather than 0 and 1, so they never equal the PAGE_
	 * values 0 to 2 and both kinds of direction can share one int.
	 */
	public static final int FILE_PREVIOUS = 3;
	public static final int FILE_NEXT = 4;

	public static final int PAGE_PREVIOUS = 0;
	public static final int PAGE_CURRENT = 1;
	public static final int PAGE_NEXT = 2;
	
	/**
	 * Viewer states 0 to 7 are plain numbers, not bits, so a single int stores exactly one state.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_ZOOMING = 1;
	public static final int STATE_PAGING = 2;
	public static final int STATE_VBUMPER = 3;
	public static final int STATE_HBUMPER = 4;
	public static final int STATE_PAGE_TRANSITION = 5;
	public static final int STATE_FILING = 6;
	public static final int STATE_FILE_TRANSITION = 7;

	public static final int TRANSITION_FADE = 0;
	public static final int TRANSITION_SLIDE = 1;
	public static final int TRANSITION_NONE = 2;

	/**
	 * Save formats 0 to 4, in the order TIFF, PDF, JPEG, PNG, BMP.
	 */
	public static final int SAVE_FORMAT_TIFF = 0;
	public static final int SAVE_FORMAT_PDF = 1;
	public static final int SAVE_FORMAT_JPEG = 2;
	public static final int SAVE_FORMAT_PNG = 3;
	public static final int SAVE_FORMAT_BMP = 4;

	/**
	 * Each conversion flag is a different single bit from 0x0010 up to 0x4000, so flags are
	 * combined with OR and tested with AND; for example 0x0200 | 0x1000 gives 0x1200, and 0x1200 &
	 * PIL_CONVERT_THUMBNAIL is nonzero. The low four bits are left unused by this group.
	 */
	public static final int PIL_CONVERT_16BPP = 0x0010;
	public static final int PIL_CONVERT_32BPP = 0x0020;
	public static final int PIL_CONVERT_IGNORE_ERRORS = 0x0040;
	public static final int PIL_CONVERT_NOALLOC = 0x0080;
	public static final int PIL_CONVERT_PROGRESSIVE = 0x0100; // JPEG progressive mode
	public static final int PIL_CONVERT_HALFSIZE = 0x0200;
	public static final int PIL_CONVERT_QUARTERSIZE = 0x0400;
	public static final int PIL_CONVERT_EIGHTHSIZE = 0x0800;
	public static final int PIL_CONVERT_THUMBNAIL = 0x1000;
	public static final int PIL_CONVERT_ANIMATE = 0x2000;
	public static final int PIL_CONVERT_LUMA_ONLY = 0x4000;

	/**
	 * File type ids run from 0 to 31 with no gaps; 0 is PIL_FILE_UNKNOWN, so a zeroed id compares
	 * equal to it.
	 */
	public static final int PIL_FILE_UNKNOWN = 0;
	public static final int PIL_FILE_WINBMP = 1;
	public static final int PIL_FILE_OS2BMP = 2;
	public static final int PIL_FILE_WINB2P = 3;
	public static final int PIL_FILE_PCX = 4;
	public static final int PIL_FILE_DCX = 5;
	public static final int PIL_FILE_TIFF = 6;
	public static final int PIL_FILE_JFIF = 7;
	public static final int PIL_FILE_IOCA = 8;
	public static final int PIL_FILE_AWD = 9;
	public static final int PIL_FILE_TARGA = 10;
	public static final int PIL_FILE_PDF = 11;
	public static final int PIL_FILE_GIF = 12;
	public static final int PIL_FILE_PNG = 13;
	public static final int PIL_FILE_PSEG = 14;
	public static final int PIL_FILE_WINFAX = 15;
	public static final int PIL_FILE_BITFAX = 16;
	public static final int PIL_FILE_CALS = 17;
	public static final int PIL_FILE_QL2FAX = 18;
	public static final int PIL_FILE_PPV = 19;
	public static final int PIL_FILE_FLC = 20;
	public static final int PIL_FILE_AVI = 21;
	public static final int PIL_FILE_QT = 22;
	public static final int PIL_FILE_WF10 = 23;
	public static final int PIL_FILE_AVMFAX = 24;
	public static final int PIL_FILE_CANONRAW = 25;
	public static final int PIL_FILE_MINOLTARAW = 26;
	public static final int PIL_FILE_OLYMPUSRAW = 27;
	public static final int PIL_FILE_FUJIRAW = 28;
	public static final int PIL_FILE_EFXFAX = 29;
	public static final int PIL_FILE_MPEG = 30;
	public static final int PIL_FILE_DICOM = 31;

	/**
	 * File sources 0 to 3, with 0 for an unknown origin.
	 */
	public static final int FILEFROM_UNKNOWN = 0;
	public static final int FILEFROM_INTENT = 1;
	public static final int FILEFROM_RECENTLIST = 2;
	public static final int FILEFROM_EXPLORER = 3;

	public static final int MAX_ERROR = 16;

	/**
	 * Commands 0 to 20 with no gaps, where 0 stands for no defined command.
	 */
	public static final int CMD_UNDEFINED = 0;
	public static final int CMD_FIT_TO_WINDOW = 1;
	public static final int CMD_FIT_TO_WIDTH = 2;
	public static final int CMD_FIT_TO_STRETCH = 3;
	public static final int CMD_FIT_100 = 4;
	public static final int CMD_FIT_TO_RESIZE = 5;
	public static final int CMD_ZOOM = 6;
	public static final int CMD_PAN = 7;
	public static final int CMD_NEXT = 8;
	public static final int CMD_PREV = 9;
	public static final int CMD_GOTO = 10;
	public static final int CMD_FLIPH = 11;
	public static final int CMD_FLIPV = 12;
	public static final int CMD_ROTATE180 = 13;
	public static final int CMD_ROTATE90 = 14;
	public static final int CMD_ROTATE270 = 15;
	public static final int CMD_INVERT = 16;
	public static final int CMD_RESIZE = 17;
	public static final int CMD_CROP = 18;
	public static final int CMD_GRAY = 19;
	public static final int CMD_BITONAL = 20;
	/**
	 * Action ids 0 to 10 are contiguous, so ACTION_COUNT, one past the last id, can size an array
	 * indexed by action; adding an action means giving it 11 and raising the count.
	 */
	static final int ACTION_PLAYPAUSE = 0;
	static final int ACTION_INFO = 1;
	static final int ACTION_NEXTFILE = 2;
	static final int ACTION_PREVFILE = 3;
	static final int ACTION_NEXTPAGE = 4;
	static final int ACTION_PREVPAGE = 5;
	static final int ACTION_ROTATE = 6;
	static final int ACTION_ZOOMIN = 7;
	static final int ACTION_ZOOMOUT = 8;
	static final int ACTION_TOGGLEVIEW = 9;
	static final int ACTION_MENU = 10;
	static final int ACTION_COUNT = 11; // total number of actions defined above
	
	/**
	 * Event ids run from 0 to 44, but 22 is not assigned, so code must not treat them as a dense
	 * range or assume EVENT_FUNCTION_SETTINGS is one past EVENT_FUNCTION_WALLPAPER.
	 */
	static final int EVENT_APP_START = 0;
	static final int EVENT_APP_PAUSE = 1;
	static final int EVENT_APP_EXIT = 2;
	static final int EVENT_APP_RESUME = 3;
	static final int EVENT_FUNCTION_SLIDESHOW= 4;
	static final int EVENT_FUNCTION_OPENFROMINTENT= 5;
	static final int EVENT_FUNCTION_OPENFROMEXPLORER= 6;
	static final int EVENT_FUNCTION_CROP= 7;
	static final int EVENT_FUNCTION_RESIZE= 8;
	static final int EVENT_FUNCTION_MAP= 9;
	static final int EVENT_FUNCTION_INFO= 10;
	static final int EVENT_FUNCTION_ROTATE= 11;
	static final int EVENT_FUNCTION_INVERT= 12;
	static final int EVENT_FUNCTION_GRAYSCALE= 13;
	static final int EVENT_FUNCTION_BITONAL= 14;
	static final int EVENT_FUNCTION_GOTOPAGE= 15;
	static final int EVENT_FUNCTION_SHARE= 16;
	static final int EVENT_FUNCTION_SHAREOPTIONS= 17;
	static final int EVENT_FUNCTION_HELP= 18;
	static final int EVENT_FUNCTION_SAVEAS= 19;
	static final int EVENT_FUNCTION_SAVEASPDF= 20;
	static final int EVENT_FUNCTION_WALLPAPER= 21;
	static final int EVENT_FUNCTION_SETTINGS= 23;
	static final int EVENT_FUNCTION_NEXTPAGE = 24;
	static final int EVENT_FUNCTION_PREVPAGE = 25;	
	static final int EVENT_FUNCTION_NEXTFILE = 26;
	static final int EVENT_FUNCTION_PREVFILE = 27;	
	static final int EVENT_FUNCTION_DELETE_FROM_EXPLORER = 28;
	static final int EVENT_FUNCTION_DELETE_FROM_VIEWER = 29;
	static final int EVENT_FUNCTION_RENAME = 30;
	static final int EVENT_FUNCTION_FLIPH = 31;
	static final int EVENT_FUNCTION_FLIPV = 32;
	static final int EVENT_FUNCTION_BENCHMARK = 33;
	static final int EVENT_FUNCTION_OPENFROMGOOGLEDRIVE = 34;
	static final int EVENT_FUNCTION_POLLFISH_OFFERED = 35;
	static final int EVENT_FUNCTION_POLLFISH_COMPLETED = 36;
	static final int EVENT_FUNCTION_POLLFISH_ACCEPTED = 37;
	static final int EVENT_FUNCTION_POLLFISH_OPENED = 38;
	static final int EVENT_FUNCTION_POLLFISH_DISABLED = 39;
	static final int EVENT_FUNCTION_POLLFISH_DENIED = 40;
	static final int EVENT_FUNCTION_POLLFISH_REQUESTED = 41;
	static final int EVENT_FUNCTION_ABOUT = 42;
	static final int EVENT_FUNCTION_SET_DEFAULT_DIR = 43;
	static final int EVENT_FUNCTION_LONGPRESS_MENU = 44;

}
