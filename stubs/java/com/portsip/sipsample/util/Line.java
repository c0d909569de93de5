// Stand-in for the PortSIP sample's util class (not served by the package registries here): one of
// PortEvent's lines, a Session.
package com.portsip.sipsample.util;

public class Line extends Session {
}
