/*
 * Keeps one network agent per AgentID and routes commands to them. The lazily created shared
 * instance builds all five agents in its constructor from the NetworkDefine URLs. TransmitCmd and
 * TransmitAdditionalCmd queue a command on the chosen agent and record which agent owns the
 * returned task id. When an agent safe-deletes a task, it calls the static hook this class
 * installs, which removes that id from the map. NetworkDetect checks connectivity and reports a
 * failure to the user and to MarsMain.
 */
package com.pribevan.mars.net;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.core.net.NetworkDefineBase;
import com.pribevan.mars.net.apiagent.ApiNetworkAgent;
import com.pribevan.mars.net.gameagent.GameNetworkAgent;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.net.voice_downloadagent.VoiceDownloadNetworkAgent;
import com.pribevan.mars.net.voice_uploadagent.VoiceUploadNetworkAgent;
import com.pribevan.mars.platform.MarsPlatform;

import java.util.HashMap;
import java.util.Map;

public class NetMgr{

    private static NetMgr _instance = null;
    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static NetMgr Instance() {
        if (_instance == null) {
            _instance = new NetMgr();
        }
        return _instance;
    }

    private Map<NetworkDefine.AgentID, NetworkAgentBase> _agentList;
    /**
     * Task handle id to the agent that issued it; filled by the Transmit methods and emptied by
     * safeDeleteHandlerByID.
     */
    private Map<Integer, NetworkDefine.AgentID> _handleIDToAgent;
    public NetMgr() {	
	    _agentList = new HashMap<NetworkDefine.AgentID, NetworkAgentBase>();
	    _handleIDToAgent = new HashMap<Integer, NetworkDefine.AgentID>();
	    // MarsAgent and ApiAgent both use URL_MARS_SERVICE; GameAgent uses URL_MARS_WEBAPI.
	    RegisterAgent(NetworkDefine.AgentID.MarsAgent, NetworkDefine.URL_MARS_SERVICE);
	    RegisterAgent(NetworkDefine.AgentID.GameAgent, NetworkDefine.URL_MARS_WEBAPI);
        RegisterAgent(NetworkDefine.AgentID.ApiAgent, NetworkDefine.URL_MARS_SERVICE);
		
        RegisterAgent(NetworkDefine.AgentID.VoiceUploadAgent, NetworkDefine.URL_VOICE_UPLOAD_API);
        RegisterAgent(NetworkDefine.AgentID.VoiceDownloadAgent, NetworkDefine.URL_VOICE_DOWNLOAD_API);

        // The hook is static, so each new NetMgr replaces the one set by any earlier instance.
        NetworkAgentBase.doAfterSafeDeleteProcesser = safeDeleteHandlerByID;
    }
    
    
    /**
     * Registering an ID again replaces its agent; an ID with no case here gets no agent.
     */
    public void RegisterAgent(NetworkDefine.AgentID agentID, String url) {
        switch (agentID) {
            case MarsAgent:
                _agentList.put(agentID, new MarsNetworkAgent(url));
                break;
            case GameAgent:
                _agentList.put(agentID, new GameNetworkAgent(url));
                break;
            case ApiAgent:
                _agentList.put(agentID, new ApiNetworkAgent(url));
                break;
            case VoiceUploadAgent:
                _agentList.put(agentID, new VoiceUploadNetworkAgent(url));
                break;
            case VoiceDownloadAgent:
                _agentList.put(agentID, new VoiceDownloadNetworkAgent(url));
                break;
            default:
                break;
        }
    }
    
    public NetworkAgentBase GetAgent(NetworkDefine.AgentID agentID) {
        // Returns null for an ID that was never registered.
        return _agentList.get(agentID);
    }
    public int GetAgentSize() {
    	return _agentList.size();
    }
    public int TransmitCmd(NetworkDefine.AgentID agentID, int cmd, String[] strParams) {
        NetworkAgentBase agent = GetAgent(agentID);
        // An id of -1 means no task was queued and is not recorded; a null agent here throws
        // NullPointerException.
        int id = agent.AddNetworkTaskData(cmd, strParams);
        if (id != -1) {
            _handleIDToAgent.put(id, agentID);
        }
        return id;
    }
    public int TransmitAdditionalCmd(NetworkDefine.AgentID agentID, int cmd, int additionalCmd, String[] strParams) {
    	NetworkAgentBase agent = GetAgent(agentID);
        int id = agent.AddNetworkTaskData(cmd, additionalCmd, strParams);
        if (id != -1) {
            _handleIDToAgent.put(id, agentID);
        }
        return id;
    }
    
    public NetworkDefineBase.NetState GetState(NetworkDefine.AgentID agentID, int handleID) {
        return GetAgent(agentID).GetNetState(handleID);
    }

    public boolean NetworkDetect() {
        // When offline, it shows a toast, sends the net-error message with parameters "2" and
        // "-1", and returns false.
        if (!NetworkAgentBase.isConnected()) {
            UjTools.SafeToast(UjTools.GetStringResource("NetworkConError"));
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[] { "2", "-1" });
            return false;
        }
        return true;
    }
    
    /**
     * Field initializers run before the constructor body, so this is non-null when the constructor
     * assigns it to the static hook.
     */
    NetworkAgentBase.DoAfterSafeDeleteProcesser safeDeleteHandlerByID = new NetworkAgentBase.DoAfterSafeDeleteProcesser() {
        @Override
        public void DoProcess(int taskID) {
            _handleIDToAgent.remove(Integer.valueOf(taskID));
        }
    };
}
