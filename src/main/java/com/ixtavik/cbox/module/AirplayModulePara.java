/*
 * Holds the settings that AirplayModule turns into its native init properties: device name,
 * password, network interface name, cant, key path, preferred resolution and secret key. The
 * constructors set everything except the secret key, which only setSecretkey fills, so it stays
 * null until that call.
 */
package com.ixtavik.cbox.module;

public class AirplayModulePara {
    /**
     * Values for preferResolution. AirplayModule sends them as decimal strings, so 1080P becomes
     * "0" and 720P becomes "1".
     */
    public  final static int Resolution_1080P = 0;
    public  final static int Resolution_720P = 1;

    private String name;

    private String password;
    private String secretkey;
    public void setSecretkey(String secretkey){
        this.secretkey=secretkey;
    }
    public String getSecretkey(){
        return this.secretkey;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /* 网卡名字 */
    private String ethname;

    public String getEthname() {
        return ethname;
    }

    public void setEthname(String ethname) {
        this.ethname = ethname;
    }
    private String cant;

    public String getCant() {
        return cant;
    }

    public void setCant(String cant) {
        this.cant = cant;
    }
    /* Resolution */
    private int preferResolution;

    public int getPreferResolution() {
        return preferResolution;
    }

    public void setPreferResolution(int preferResolution) {
        this.preferResolution = preferResolution;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    private String keyPath;
    public String getKeyPath() {
        return keyPath;
    }
    public void setKeyPath(String keyPath) {
        this.keyPath = keyPath;
    }
    /**
     * Arguments come in the order name, password, interface, key path, cant, resolution. The path
     * comes before cant here, although the fields are declared the other way round.
     */
    public AirplayModulePara(String name, String password, String ethname, String path,String cant,int reso){

        setName(name);
        this.password = password;
        this.ethname = ethname;
        setKeyPath(path);
        this.cant = cant;
        this.preferResolution = reso;
    }

    /**
     * Same as the six-argument form, with the resolution defaulted to Resolution_1080P.
     */
    public AirplayModulePara(String name, String password, String ethname, String path,String cant){

        setName(name);
        this.password = password;
        this.ethname = ethname;
        setKeyPath(path);
        this.cant = cant;
        this.preferResolution = Resolution_1080P;
    }

    /**
     * Password-less form. It stores the empty string rather than null, so initModule still gets a
     * usable password value, and it defaults to 1080P.
     */
    public AirplayModulePara(String name, String ethname, String path,String cant){

        setName(name);
        this.password = "";
        this.ethname = ethname;
        setKeyPath(path);
        this.cant = cant;
        this.preferResolution = Resolution_1080P;
    }
}
