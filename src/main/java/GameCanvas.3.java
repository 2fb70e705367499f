import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	private static TextFont font;
    private static int lineHeight;
	private static long elapsedTime;
	private static int currentTrack;
	private static short scrollPos = 0;
	private static short scrollLimit;
	private static boolean bannerShown;
	private static String[] labels;
	private static boolean storeFailed;
	private static byte overlayState;

	//sound system
	private static int[] trackPriorities;
	private static boolean musicEnabled;
	private static boolean sfxEnabled;
	private static boolean paused;
	private static boolean locked;
	private static boolean busy;
	private static int currentSong;
	private static Player musicPlayer;
	private static InputStream musicStream;
	private static int playerType;
	private static boolean autoRepeat;
	private static int playCount;

	private static String[] mediaTypes;
	private static int pendingId;
	private static int pendingParam;

	private static boolean threadIdle;
	private static boolean requestPause;
	private static boolean running;

	private static int lastKey;
	private static int requestedParam;
	private static int stopId;
	private static int restartId;

	//input
	public static long keyPressed;
	private static long justReleasedBits;
	public static long startTime;
	private static long justReleased;
	private static long lastKeyTime;
	private static int maxScore;
	private static int cheatBuffer;
	private static int cheatModulus;
	private static boolean cheatEnabled;

	private static int[][] keyGroups;
	private static int cheatFlags;
	public static GameCanvas instance;

	private static long currentTime;
	private static long lastTime;
	private static int stateFlags;

	public static Random random;
	public static int screenWidth;
	public static int screenHeight;
	public static short speed;
	private static Wolfman midlet;
	
	public static KeyHandler currentScreen;
    static int cameraX2;
    static int itemCount2;
    static int altValue;
    static int coinCount3;
    static int coins2;
    static int bonus;
    static Actor[] sprites;
    static int actorCount;
    static Actor[] actorList;
    static int bulletCount;
    static Actor[] bullets;
    static int effectCount;
    static Actor[] effectList;
    static int bulletCount2;
    static Actor[] bullets2;
    static int enemyCount;
    static Actor[] enemies;
    static int bonusCount;
    static Actor[] items;
    static int cloudCount;
    private static int codeWordIndex = 0;

	//text draw

		private static boolean drawTextBlock(Graphics g, String msg, short[] lines, int x, int y,
				int w, int h, int startLine, int anchor) {
			int right;
			// The wrap cache holds four header entries, then two shorts per line: the end index of
			// the line in msg, then its pixel width. An array of 10 entries gives (10 - 4) / 2 = 3
			// lines.
			int lineCount = (lines.length - 4) / 2;
			if (startLine >= lineCount) {
				return true;
			}
			int x2 = x;
			int lineH = lineHeight;
			int startIndex = 0;
			if ((anchor & 2) != 0) {
				//vertical center
				if ((right = (h - (lineCount * lineH)) / 2) > 0) {
					y += right;
				} else {
					y += (h % lineH) / 2;
				}
			}
			if ((anchor & 32) != 0) {
				//vertical end
				if ((right = h - (lineCount * lineH)) > 0) {
					y += right;
				} else {
					// When the text is taller than the box, the first lines are skipped so the
					// last ones stay visible at the bottom edge.
					startLine = lineCount - (h % lineH);
					if (startLine < 0) {
						startLine = 0;
					}
				}
			}
			boolean center = false;
			boolean end = false;
			if ((anchor & 1) != 0) {
				x2 = x + (w >> 1);
				center = true;
			} else if ((anchor & 8) != 0) {
				x2 = x + w;
				end = true;
			}
			int lastLine = (y - lineH) + h;
			if (startLine != 0) {
				// Each line starts one character after the stored end of the previous line, so
				// drawing can resume mid-message from startLine.
				startIndex = lines[((startLine - 1) * 2) + 4] + 1;
			}
			for (int i = startLine; i < lineCount; i++) {
				int centerOffset;
				centerOffset = 0;
				int index = 4 + (i * 2);
				if (center) {
					// For centred text, half the stored line width is subtracted from the box
					// midpoint. For right-aligned text, the whole width is subtracted from the
					// right edge.
					centerOffset = lines[index + 1] / 2;
				}
				if (end) {
					centerOffset = lines[index + 1];
				}
				TextFont f = font;

				// split the text into lines that fit the width, breaking at spaces,
				// soft hyphens (\u00ad) and break marks (\u0082)
				char[] chars;
				int charCount = (chars = msg.toCharArray()).length;
				Vector parts = new Vector(4);
				if (chars.length == 0) {
					parts.addElement("");
				} else {
					StringBuffer buffer = new StringBuffer();
					int lineStart = 0;
					int lastSpace = 0;
					int lastSpaceLength = 0;
					for (int pos = 0; pos < charCount; pos++) {
						char c = chars[pos];
						boolean lineDone = false;
						char next = '\0';
						if (pos < charCount - 1) {
							next = chars[pos + 1];
						}
						// A doubled newline is consumed as a single break, and the literal
						// two-character sequence backslash-n is also treated as a newline.
						if (c == '\n' && next == '\n') {
							pos++;
						}
						if (c == '\n' && next != '\n') {
							c = '\n';
						}
						if (c == '\\' && next == 'n') {
							c = '\n';
							pos++;
						}
						if (c != '\n') {
							buffer.append(c);
						}
						if (c == ' ' || pos == charCount - 1 || c == '\n') {
							int length = buffer.length();
							if (c == ' ') {
								// A trailing space is kept in the buffer but left out of the
								// measured width, so it never pushes a line over w.
								length--;
							}
							char[] lineChars = new char[length];
							if (length != 0) {
								buffer.getChars(0, length, lineChars, 0);
							}
							if (f.charsWidth(lineChars, 0, length) > w) {
								// With no space in the current line, the scan walks back from pos
								// looking for a soft hyphen or a break mark where the head still
								// fits. A soft hyphen break adds a visible '-', and its width is
								// counted against w.
								if (lastSpace == 0) {
									boolean broken = false;
									int tailLength = 0;
									for (int back = 0; back < pos - lineStart - lastSpace; back++) {
										if (chars[pos - back] != '\u0082' && chars[pos - back] != '\u00ad') {
											tailLength++;
										} else if (chars[pos - back] == '\u00ad') {
											char[] hyphen = {'-'};
											int hyphenWidth = f.charsWidth(hyphen, 0, hyphen.length);
											if (f.charsWidth(lineChars, 0, buffer.length() - tailLength) <= w - hyphenWidth) {
												buffer.delete(buffer.length() - tailLength, buffer.length());
												buffer.append('-');
												pos -= back;
												broken = true;
												break;
											}
										} else if (f.charsWidth(lineChars, 0, buffer.length() - tailLength) <= w) {
											buffer.delete(buffer.length() - tailLength, buffer.length());
											pos -= back;
											broken = true;
											break;
										}
									}
									if (!broken) {
										// As a last resort the line is cut at the first character
										// count whose width exceeds w. pos is moved back so the
										// cut-off characters start the next line.
										for (int cut = lastSpace; cut < buffer.length() - lastSpaceLength - 1; cut++) {
											if (f.charsWidth(lineChars, 0, cut) > w) {
												buffer.delete(cut, pos - lineStart + 1);
												pos = lineStart + cut - 1;
											}
										}
									}
								} else {
									// When the line overflows after a space, it is trimmed back to
									// that space, and scanning resumes just after it.
									buffer.delete(lastSpaceLength, buffer.length());
									pos = lastSpace;
								}
								lineDone = true;
							} else if (pos != charCount - 1 && c != '\n') {
								lastSpace = pos;
								lastSpaceLength = buffer.length() - 1;
							} else {
								lineDone = true;
							}
						}
						if (lineDone) {
							parts.addElement(buffer.toString());
							buffer = new StringBuffer();
							lastSpace = 0;
							lastSpaceLength = 0;
							lineStart = pos + 1;
						}
					}
				}
				String[] ls = new String[parts.size()];
				for (int k = 0; k < parts.size(); k++) {
					ls[k] = (String) parts.elementAt(k);
				}
				// A message that wraps to one line or fewer is drawn whole. Anchor 3 centres it on
				// the screen width and ignores x.
				if (ls.length <= 1) {

					if (anchor == 3) {
						drawTextRange(g, msg, (screenWidth >> 1), y, 0, msg.length(), 3);

					} else {
						drawTextRange(g, msg, x, y + (f.ascent - 2), 0, msg.length(), anchor);
					}
				} else {
					drawTextRange(g, msg, x2 - centerOffset, y, startIndex, lines[index] + 1, 20);
				}
				y += lineH;
				// Returns false when the next line would start below the box, so the caller can
				// page onward from a later startLine.
				if (y > lastLine && i < (lineCount - 1)) {
					return false;
				}
				startIndex = lines[index] + 1;
			}
			return true;
		}

		private static int countEntries(int i, int l) {
			return (getWrapCache(i, l).length - 4) / 2;
		}

		private static int measureTrack(int track) {
			String label;		
			label = labels[track];	
				TextFont f = font;
				return f.stringWidth(label);
		}
		
		private static void startTrack(int track, int i) {
			elapsedTime = 0L;
			scrollPos = 0;
			currentTrack = track;
			scrollLimit = 65;
			bannerShown = true;						
		}
	
		//saving
		private static RecordStore openStore(String paramString) {
			RecordStore localRecordStore = null;
			String[] arrayOfString = null;
			try {
				arrayOfString = RecordStore.listRecordStores();
			} catch (Exception localException5) {}
			if (arrayOfString != null) {
				try {
					int i;
					for (i = 0; i < arrayOfString.length; i++) {
						if (arrayOfString[i].compareTo(paramString) == 0) {
							localRecordStore = RecordStore.openRecordStore(paramString, false);
							break;
						}
					}
					// If the loop ran to the end, no store had this name, so it is created.
					if (i == arrayOfString.length) {
						localRecordStore = RecordStore.openRecordStore(paramString, true);
					}
				} catch (Exception localException6) {}
			}
			// This is a fallback when listing the stores failed or returned null.
			if (localRecordStore == null) {
				try {
					localRecordStore = RecordStore.openRecordStore(paramString, true);
				} catch (Exception localException7) {}
			}
			try {
				// A new store gets one empty record, so record 1 always exists for the setRecord
				// call in writeSaveData.
				if (localRecordStore.getNextRecordID() == 1) {
					RecordStore localRecordStore1 = localRecordStore;
					try {
						for (int j = 0; j <= 0; j++) {
							localRecordStore1.addRecord(new byte[0], 0, 0);
						}
					} catch (Exception localException8) {}
				}
			} catch (Exception localException9) {}
			return localRecordStore;
		}
	
		private static ByteArrayInputStream readSaveData(int paramInt) {
			ByteArrayInputStream localSaveResult = null;		
			if (storeFailed) {
				return null;
			}
			RecordStore localRecordStore = null;
			localRecordStore = openStore("WRMS");
			try {
				byte[] arrayOfByte;
				if ((arrayOfByte = localRecordStore.getRecord(1)) != null) {	
					localSaveResult = new ByteArrayInputStream(arrayOfByte);
				}
				localRecordStore.closeRecordStore();
			} catch (Exception localException) {
			}
			return localSaveResult;
		}		
		
		private static boolean writeSaveData(int paramInt, ByteArrayOutputStream paramByteArrayOutputStream) {
			boolean success;		
			if (storeFailed) {
				return false;
			}	
			success = false;
			RecordStore localRecordStore = null;
			byte[] arrayOfByte = null;
			try {
				arrayOfByte = paramByteArrayOutputStream.toByteArray();
				localRecordStore = openStore("WRMS");
				localRecordStore.setRecord(1, arrayOfByte, 0, arrayOfByte.length);
				localRecordStore.closeRecordStore();
				success = true;					
			} catch (Exception localException2) {}
			// One failed write disables both saving and loading for the rest of the session, and
			// sets the overlay state to 1.
			storeFailed |= !success;
			if (!success) {
				overlayState = 1;
			} else {
				overlayState = 0;
			}
			return success;
		}
	
		//music
		private static void resetPlayer() {
			currentSong = -1;
			playerType = -1;
			playCount = 0;
			closePlayer();
			autoRepeat = false;
		}
		private static void closePlayer() {
			try {
				if (musicPlayer != null) {
					musicPlayer.close();
					musicPlayer = null;
				}
			} catch (Throwable localThrowable2) {
			}
			System.gc();
		}
		private static void startPlayer() {
			try {
				musicPlayer.start();
			} catch (Throwable localThrowable1) {
			}
		}
		private static void createPlayer() {
			try {
				// The low 9 bits of the song id pick the resource "/x/a<n>.bin". For example,
				// 0x8005 loads a5.
				musicStream = openResource(new StringBuffer().append("a")
						.append(currentSong & 0x1FF).toString());
	
				// Bits 13 and 14 of the id select the entry in mediaTypes used as the player's
				// content type.
				playerType = (currentSong >> 13) & 0x3;
				System.gc();
				Player localPlayer = Manager.createPlayer(musicStream,
						mediaTypes[playerType]);
				musicPlayer = localPlayer;
				musicPlayer.prefetch();
			} catch (Throwable localThrowable2) {
			}
		}
		private static void rewindPlayer() {
			try {
				musicPlayer.setMediaTime(0L);
			} catch (Throwable localThrowable1) {
			}
		}
		private static void stopPlayer() {
			try {
				musicPlayer.stop();
			} catch (Throwable localThrowable1) {
			}
		    playCount = 0;
			pendingId = -1;
		}
		private static void waitForIdle() {
			// This blocks the caller until musicLoop reaches its sleep and sets threadIdle. After
			// that, the player can be changed without racing the music thread. requestPause keeps
			// the thread parked until it is cleared.
			requestPause = true;
			while (!threadIdle) {
				try {
					Thread.sleep(1L);
				} catch (Exception localException1) {
				}
			}
		}
		
		private static int switchTrack(int track) {		
				busy = true;	
			waitWhileLocked();
			if (paused) {
				busy = false;
				return -1;
			}
			if (currentSong == track) {
				busy = false;
				return 0;
			}
			// The old player is released before a new one is built, so two players are not held at
			// the same time.
			if (currentSong > 0) {
				resetPlayer();
			}
			currentSong = track;
			createPlayer();
			busy = false;
			return 0;
		}
			
				
		private static void queueCommand(int paramInt1, int paramInt2) {
			waitWhileLocked();
			if (paused) {
				// While paused, only looping requests, with bit 0x8000 set, are kept, and only the
				// newest is kept. resumeMusic replays it. One-shot sounds are dropped.
				if ((paramInt1 & 0x8000) != 0) {
					pendingId = paramInt1;
					pendingParam = paramInt2;
				}
				return;
			}
			// This waits until the music thread has taken the previous command, because only one
			// command slot exists.
			while (lastKey >= 0) {
				try {
					Thread.sleep(1L);
				} catch (Exception localException1) {
				}
			}
			lastKey = paramInt1;
			requestedParam = paramInt2;
		}
	
		private static void waitWhileLocked() {
			while (locked) {
				try {
					Thread.sleep(1L);
				} catch (Exception localException1) {
				}
			}
		}
	
		private static void resumeMusic() {
			if (paused) {
				// locked holds off switchTrack, queueCommand and stopMusic while the player is
				// rebuilt. A nonzero playCount means a track was cut off by the pause, so it is
				// recreated and restarted.
				locked = true;
				paused = false;
				if (playCount != 0) {
					playCount -= 1;
					createPlayer();
					startPlayer();
				}		
				requestPause = false;
				locked = false;
				// pendingId is cleared after the queue call. A request that pauses again inside
				// queueCommand would re-set it there, and this line would then discard it.
				if (pendingId >= 0) {
					queueCommand(pendingId, pendingParam);
					pendingId = -1;
				}
			}
		}
	
		private static void stopMusic(boolean freeMemory) {
			pendingId = -1;
			waitWhileLocked();
			if (paused) {
				return;
			}
			waitForIdle();
			if (musicPlayer != null) {	
				resetPlayer();			
			}
			autoRepeat = false;
			requestPause = false;	
			System.gc();
		}
	
		private static void pauseMusic() {
			if (!paused) {
				waitForIdle();
				if (currentSong >= 0) {
					if ((musicPlayer != null)
							&& (musicPlayer.getState() == 400)) {
						stopPlayer();
					} else {
						playCount = 0;
					}
				}
				autoRepeat = false;
				requestPause = false;
			}
		}
	
		/** music thread */
		public static void musicLoop() {
			running = true;
			while (true) {
				int i = -1;
				int priorityB = -1;
				int paramA = 0;
				if (stopId >= 0) {
					i = stopId;
					if (currentSong == i) {
						if ((musicPlayer != null)
								&& (musicPlayer.getState() == 400)) {
							stopPlayer();
						} else {
							playCount = 0;
						}
					}
					if (stopId == lastKey) {
						lastKey = -1;
					}
					stopId = -1;
				}
				if (restartId >= 0) {
					i = restartId;
					if (currentSong == i) {
						if ((musicPlayer != null)
								&& (musicPlayer.getState() == 400)) {
							playCount = 1;
						} else {
							playCount = 0;
						}
					}
					if (restartId == lastKey) {
						lastKey = -1;
					}
					restartId = -1;
				}
				command: {
					if (lastKey >= 0) {
						priorityB = lastKey;
						lastKey = -1;
						paramA = requestedParam;
						if (paused) {
							if ((priorityB & 0x8000) != 0) {
								pendingId = priorityB;
								pendingParam = paramA;
							}
						} else {
							// Only types 0 and 1 from bits 13 and 14 are handled here. Other types
							// are ignored.
							int priorityA = (priorityB >> 13) & 0x3;			
							if (priorityA < 2) {								
								if ((musicPlayer != null)
										&& (musicPlayer.getState() != 400)
										&& (playCount == 0)) {
									resetPlayer();
								}					
								boolean loop = (priorityB & 0x8000) != 0;
								if ((!loop || musicEnabled)
										&& (loop || sfxEnabled)) {					
									if (musicPlayer != null) {
										// A one-shot sound never interrupts an existing player.
										if (!loop) {
											break command;
										}
										if (musicPlayer.getState() == 400) {
											// a playing track keeps going unless the new one has higher priority
											if (trackPriorities[(currentSong & 0x1FF)] >= trackPriorities[(priorityB & 0x1FF)]) {
												break command;
											}
										}
										if (currentSong != priorityB) {
											resetPlayer();
										}
									}
									autoRepeat = loop;	
									if (currentSong != priorityB) {
										switchTrack(priorityB);
										
									}
									playCount = paramA;
									startPlayer();						
								}
							}
						}
					}
				}
				if (musicPlayer != null) {
					// Each time the player is found stopped, one play is used up. It is rewound
					// and restarted until the count reaches zero.
					if (playCount != 0) {
						int state = musicPlayer.getState();
						if (state != 400) {
							playCount -= 1;
							if (playCount != 0) {
								rewindPlayer();
								startPlayer();
							}
						}
					}
					if (autoRepeat) {
						musicPlayer.getState();
					}
				}
				threadIdle = true;
				// The loop polls every 30 ms. While requestPause is set it stays parked, with
				// threadIdle true.
				do {
					try {
						Thread.sleep(30L);
					} catch (Exception localException1) {
					}
				} while (requestPause);
				threadIdle = false;	
			if (!running) {
				return;
				}
			}
		}
	
		private static void setMusicFlags(boolean musicOn, boolean sfxOn, boolean showWarning) {
			if (showWarning) 
				pauseMusic();
			musicEnabled = musicOn;
			sfxEnabled = sfxOn;
		}	
	
		
		//InputSystem
		
		private static long keyMask(int paramInt) {
			long l = 0L;
			for (int i = 0; i < keyGroups.length; i++) {
				int[] arrayOfInt2 = keyGroups[i];
				for (int j = 0; j < arrayOfInt2.length; j++) {
					if (keyGroups[i][j] == paramInt) {
						// Bit i is set when the key code appears in keyGroups[i]. A code listed in
						// several groups sets several bits.
						l |= 1L << i;
					}
				}
			}
			return l;
		}
	
		private static void clearKey(int paramInt) {
			long l;
			
			if ((l = keyMask(paramInt)) == 0L) {
			return;
			}	
	
			keyPressed &= ~l;
		}
	
		public final void keyPressed(int paramInt) {
			if (currentScreen != null) {
				currentScreen.keyPressed(paramInt);
				return;
			}
			long l;
			if (paramInt == 0) {
				return;
			}
			if ((l = keyMask(paramInt)) == 0L) {
				return;
			}
			// While state bit 2 is set, only keys in group 5 (mask 32) do anything. They clear
			// input, resume music and return to state 1|4.
			if ((stateFlags & 0x2) == 2) {
				long l2 = 32; 
				long l3 = 32;
				if ((l & l2) != 0L) {
					if ((stateFlags & 0x2) == 2) {
						resetInput2();
							System.gc();
							resumeMusic();
							System.gc();
						resetSelection();
						stateFlags = 1;
						stateFlags = 1 | 4;
					measureFrameTime();
					}
				}
				return;
			}
			//cheat codes typed on the number keys
			if (cheatEnabled) {
				// Masks from 1 to 512 are single key groups 0 to 9. The digit is the group index,
				// and the buffer keeps only the last 8 digits (modulus 10^8).
				if ((l >= 1L) && (l <= (512L))) {
						cheatBuffer *= 10;
						cheatBuffer += (keyIndex(l) - keyIndex(1L));
						cheatBuffer %= cheatModulus;
						switch (cheatBuffer) {
						case 22222222: 
							cheatFlags |= 2;
							cheatBuffer = 0;
							break;
						case 11111111: 
							cheatFlags |= 1;
							cheatBuffer = 0;
						
							break;
						}
					}
				}
			justReleasedBits |= l;
			GameCanvas.keyPressed |= l;	
		}
	
		public final void keyReleased(int paramInt) {			
			if (currentScreen != null) {
				return;			
			}
			clearKey(paramInt);
		}
	
		private static void initCheat() {
			cheatModulus = 1;
			cheatFlags = 0;
			cheatBuffer = 0;
			for (int i = 0; i < 8; i++) {
				cheatModulus *= 10;
			}
		}
	
		private static void resetKeyGroups() {
			startTime = 0L;
			justReleased = 0L;
			for (int i = 0; i < 32; i++) {
				if (0L != 0L) {
					for (int j = 0; j < keyGroups[i].length; j++) {
						clearKey(keyGroups[i][j]);
					}
				}
			}
		}
	
		public static void resetInput2() {
			justReleasedBits = 0L;
			startTime = 0L;
			GameCanvas.keyPressed = 0L;
			justReleased = 0L;
			lastKeyTime = System.currentTimeMillis();
		}
	
		private static int keyIndex(long paramLong) {
			for (int i = 0; i < keyGroups.length; i++) {
				if ((1L << i) == paramLong) {
					return i;
				}
			}
			// Integer.MIN_VALUE marks a mask that is not a single group bit.
			return -2147483648;
		}
		
		public static boolean isKeyHeld(long paramLong1, long paramLong2) {
			// The second argument is ignored, and only the first mask is tested.
			return (startTime & paramLong1) != 0L;
		}
	
		private static boolean isKeyPressed(long paramLong1, long paramLong2) {
			return (keyPressed & paramLong1) != 0L;
		}
	
		public static long identity(long l, long l1) {
			return l;
		}
	
		private static void resetScore(int score) {
			// maxScore only ever grows. All key state is cleared at the same time.
			if (maxScore < score) {
				maxScore = score;
			}
			GameCanvas.keyPressed = 0L;
			justReleasedBits = 0L;
			startTime = 0L;
		}
	
	//constructors
	protected GameCanvas(){	
    }

	public GameCanvas(Wolfman midlet, Display display) {
		GameCanvas.midlet = midlet;
		instance = this;
		random = new Random();
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		initCheat();
		new GameLoop(instance);
		new Actor();
		measureFrameTime();
		stateFlags |= 4;
	}
	
	private static long measureFrameTime() {
		long dt = (currentTime = System.currentTimeMillis()) - lastTime;	//get delta
		lastTime = currentTime;
		return dt;
	}
	
	private static void exitGame() {
		try {
			shutdown();
			midlet.notifyDestroyed();
		} catch (Exception localException1) {
		}
	}
	
	private static DataInputStream openResource(String fileName)
			throws ClassNotFoundException {
		String entry;
		entry = new StringBuffer().append("/x/").append(fileName).append(".bin").toString();
		// Resources are read from "/x/<name>.bin" through the Wolfman class. Null is returned when
		// the entry is missing.
		java.io.InputStream is = Class.forName("Wolfman").getResourceAsStream(entry);
		if (is == null) {
			return null;
		}
		InputStream pdt = is;
	    DataInputStream dis = new DataInputStream(pdt);	
		
		return dis;
	}
	
	
}
