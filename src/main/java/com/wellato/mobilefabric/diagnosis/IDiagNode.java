/*
 * Describes the server a diagnosis runs on, through paired getters and setters for its id, URL,
 * name, IP address and domain name.
 */
package com.wellato.mobilefabric.diagnosis;

/**
 * The node (server) on which a diagnosis runs.
 */
public interface IDiagNode {

	public String getNodeId();

	public void setNodeId(String nodeId);

	public String getNodeUrl();

	public void setNodeUrl(String nodeUrl);

	public String getNodeName();

	public void setNodeName(String nodeName);

	public String getNodeIpAddress();

	public void setNodeIpAddress(String nodeIpAddress);

	public String getNodeDomainName();

	public void setNodeDomainName(String nodeDomainName);
}
