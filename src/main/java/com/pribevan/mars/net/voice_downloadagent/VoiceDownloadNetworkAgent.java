package com.pribevan.mars.net.voice_downloadagent;

import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.net.voice_downloadagent.handler.VoiceDownloadHandler;

/**
 * Agent of the voice download server: cmd 1 {key} downloads a key's file and plays it.
 */
public class VoiceDownloadNetworkAgent extends NetworkAgentBase {

	public final static int PROTOCOL_DOWNLOAD_FILE = 1;

	public VoiceDownloadNetworkAgent(String url) {
		super(url);
	}

	@Override
	public NetTaskHandlerBase GetHandler(int cmd) {
		// A download shows no wait overlay, so it must not close one shown by another agent.
		this.SetAutoCloseProgress(false);
		if (cmd == PROTOCOL_DOWNLOAD_FILE)
			return new VoiceDownloadHandler(1002);
		return null;
	}

	@Override
	public NetTaskHandlerBase GetHandler(int cmd, int additionalCmd) {
		return null;
	}
}
