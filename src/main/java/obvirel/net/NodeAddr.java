/*
 * Holds a node's private and public IP and port, keepalive time and weight. The transient fields
 * are values derived from those and built lazily: the first toString fills host:port strings,
 * resolved InetAddress objects and a JSON form of the non-transient fields. The copy constructor
 * copies the cached fields along with the rest, so a copy of a built instance does not rebuild
 * them.
 */
package obvirel.net;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.InetAddress;
import java.util.logging.Logger;

import obvirel.sys.Log;

/*
 * Network address for an application node.
 * 
 */
public class NodeAddr {
    public static final String CHARSET = "UTF-8";
    private static final Logger logger = Logger.getLogger(NodeAddr.class.getName());
    
    long keepaliveTime;
    
    String privateIP;
    int privatePort;
    String publicIP;
    int publicPort;
    /**
     * Defaults to 1 when the node is created without setting a weight.
     */
    int weight = 1;

    transient String privateHostPort;
    transient InetAddress privateAddr;
    transient String publicHostPort;
    transient InetAddress publicAddr;
    transient String json;
    
    public NodeAddr() {
    }
    
    public NodeAddr(NodeAddr b) {
    	copy(b);
    }

    private void copy(NodeAddr b) {
        keepaliveTime = b.keepaliveTime;
        privateIP = b.privateIP;
        privatePort = b.privatePort;
        publicIP = b.publicIP;
        publicPort = b.publicPort;
        weight = b.weight;
        privateHostPort = b.privateHostPort;
        publicHostPort = b.publicHostPort;
        privateAddr = b.privateAddr;
        publicAddr = b.publicAddr;
        json = b.json;
    }
    
    private void buildCachedFields() {
        try {
            // An unset IP yields a string like "null:0".
            privateHostPort = privateIP + ":" + privatePort;
            publicHostPort = publicIP + ":" + publicPort;
            // getByName may do a DNS lookup. If it throws, privateHostPort is already set, so
            // toString will not retry, and the later fields stay null.
            privateAddr = InetAddress.getByName(privateIP);
            publicAddr = InetAddress.getByName(publicIP);
            // The fields have no getters, so the mapper reads them directly; transient ones are skipped.
            json = (new ObjectMapper()).setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
                    .writeValueAsString(this);
        } catch (Exception e) {
        	Log.severe(logger, "Error in building cached fields.", e);
        }
    }
    
    @Override
    public String toString() {
        // privateHostPort doubles as the marker that the cache was built.
        if (privateHostPort == null)
            buildCachedFields();
        return privateHostPort + ", " + publicHostPort;
    }
}
