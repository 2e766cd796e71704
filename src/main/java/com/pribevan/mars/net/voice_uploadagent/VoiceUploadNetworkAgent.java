package com.pribevan.mars.net.voice_uploadagent;

import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.net.voice_uploadagent.handler.VoiceUploadHandler;

/**
 * Agent of the voice upload server: cmd 1 {dir, fileName} uploads a recorded file.
 */
public class VoiceUploadNetworkAgent extends NetworkAgentBase {

	public final static int PROTOCOL_UPLOAD_FILE = 1;

	public VoiceUploadNetworkAgent(String url) {
		super(url);
	}

	@Override
	public NetTaskHandlerBase GetHandler(int cmd) {
		// An upload shows no wait overlay, so it must not close one shown by another agent.
		this.SetAutoCloseProgress(false);
		if (cmd == PROTOCOL_UPLOAD_FILE)
			return new VoiceUploadHandler(1002);
		return null;
	}

	@Override
	public NetTaskHandlerBase GetHandler(int cmd, int additionalCmd) {
		return null;
	}
}
