/*
 * Reads audio from an input stream and queues it in chunks on a post session. start() must run
 * before any input, because it creates the session that sendChunk enqueues into; onRelease stops
 * that session and drops it. Chunks are numbered in order, and one extra empty chunk with a
 * negative number marks the end of the stream. A read failure becomes an error result instead of
 * an exception.
 */
package com.cm.speech.decoder;

import com.cm.speech.asr.bean.AsrBean;
import com.cm.speech.http.ResultParser;
import com.cm.speech.log.SpeechLog;
import com.cm.speech.qnet.bean.AudioChunk;
import com.cm.speech.qnet.sender.AsrPostSession;
import com.cm.speech.qnet.sender.PostChannel;

import java.io.InputStream;

public class StreamingQnetDecoder extends BaseAsrDecoder{
	protected final String qnetTag="StreamingAsrQnetDecoder";
	private final Object lock = new Object();
	private PostChannel sender;
	private int seqNum;
	private String extSn;
	private long extSnDeltaTs;
	private int extSnSeqNum;

	public  StreamingQnetDecoder(AsrBean config, String sessionId) throws Exception{
		super(config, sessionId);
	}

	public  StreamingQnetDecoder(AsrBean config, String sessionId, String extSn, long extSnDeltaTs, int extSnSeqNum) throws Exception{
		this(config, sessionId);
		this.extSn = extSn;
		this.extSnDeltaTs = extSnDeltaTs;
		this.extSnSeqNum = extSnSeqNum;
	}

	@Override
	public void start() {
		sender = new AsrPostSession(this, config, sessionId, extSn, extSnDeltaTs, extSnSeqNum);
		sender.start();
	}

	@Override
	protected void onInputStream(InputStream inputStream) {
		pumpStream(inputStream);
	}

	private void pumpStream(InputStream in) {
		try {
			int total = 0;// just for debug
			boolean isEof = false;
			final int chunkSize = computeChunkSize();

			if (in != null) {
				while (!isFinished()) {
					AudioChunk ck = obtainChunk(chunkSize);
					byte[] samples = ck.getData();
					int idx = 0;
					int read = 0;
					// Fills the chunk's own buffer, which may not be chunkSize long when the chunk
					// comes from the pool. A read of 0 waits 10 ms and retries. A read of -1 ends
					// the loop, with idx holding the bytes already read.
					while (idx < samples.length) {
						read = in.read(samples, idx, samples.length - idx);
						if (read == 0) {
							Thread.sleep(10L); //wait for next buffer; avoid create too many objects
						}
						isEof = -1 == read;
						if (isEof) {
							break;
						}
						idx += read;
					}

					// At end of stream, the bytes read so far go out as a normal chunk, even when
					// there are none, before the empty last chunk is sent.
					if (idx > 0 || isEof) {
						total += idx;
						sendChunk(ck, idx, false);
					}

					if (isEof) {// input stream read eof
						ck = obtainChunk(chunkSize);
						sendChunk(ck, 0, true);
						break;
					}
				}

				SpeechLog.info(qnetTag, " local vad tatol send  = " + (total));
			} else {
				AudioChunk ck = obtainChunk(chunkSize);
				sendChunk(ck, 0, true);
			}
		} catch (Exception e) {
			try {
				sendResult(ResultParser.errorResult(e));
			} catch (Exception se) {
				se.printStackTrace();
			}
		}
	}

	private AudioChunk obtainChunk(int chunkSize) {
		AudioChunk chunk = AudioChunk.obtain();
		if (chunk == null) {
			chunk = new AudioChunk(0, new byte[chunkSize], chunkSize);
		}
		return chunk;
	}

	private int computeChunkSize() {
		int sampleRate = (config.getSampleRate() != 0 ? config.getSampleRate() : 16000);
		int packageLenMills = (config.getPackageLenMills() != 0 ? config.getPackageLenMills() : 60);
		// With the defaults this gives (16000 * 2 / 1000) * 60 / 8 = 32 * 60 / 8 = 240 bytes.
		return (sampleRate * 2 / 1000) * packageLenMills / 8;
	}

	private void sendChunk(AudioChunk ck, int length, boolean isLast) {
		if (ck != null) {
			// the last chunk carries a negative sequence number
			ck.setSeqNum(++seqNum * (isLast ? -1 : 1));
			ck.setLength(length);
			sender.enqueue(ck);
		}
	}

	@Override
	protected void onRelease() {
		synchronized (lock) {
			if (sender != null) {
				sender.stop();
				sender = null;
			}
		}
	}
}
