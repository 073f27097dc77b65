package com.brivelio.ta.stats;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.util.LogUtils;
import com.flaptor.hist4j.AdaptiveHistogram;

import java.util.Map;

import org.apache.log4j.Logger;

/*
 * A data container class.
 * 
 * The purpose of this class is to hold all stats
 * collected for a particular interaction for a member of 
 * a cluster.
 */
public class Statistics {
	//logger
	final static Logger logger = Logger.getLogger(LogUtils.loggerName(Statistics.class.getName()));
	
	//We store limited lengths of session and app data ONLY
	public static final int appDataLength = 1024;
	public static final int taDataLength = 1024;
	
	//Error types
	public final static int sqlAlert = 1;
	public final static int webAlert = 2;
	public final static int wsComposerAlert = 3;
	
	
	//Identify VM that generated this
	private long VMID = 0;	
	private String serviceName = "";
	private String middlewareType = "";
	private String serviceMethod = "";
	public String taData = null;
	public String appData = null;

	//Thread that generated this info. This will be used to find the
	//thread dump. 
	private Thread currentThread;
	
	//Response Times
	private long totalServerResponseTime;
	private long totalClientResponseTime;
	private long serverResponseTime;
	private long clientResponseTime = 0;
	private long minServerResponseTime;
	private long maxServerResponseTime;
	private long minClientResponseTime = 0;
	private long maxClientResponseTime = 0;
	public int noCalls;
	public int noClientResponses;
	private long marshallingTime;
	private String exceptionType;
	private int alertType;
	private int reads;
	private int readRels;
	private int queries;
	private int commits;
	private int customCommits;
	private int customQueries;
	

	//Indictates whether the request originated from an http based caller
	private boolean isAjaxRequest = false;
	private boolean isPartOfLogin = false;
	
	// Histogram used to store previous response times
    private final AdaptiveHistogram serverResponseTimeHistogram = new AdaptiveHistogram();
    private final AdaptiveHistogram clientResponseTimeHistogram = new AdaptiveHistogram();
	
	public Statistics() {
    	if (logger.isDebugEnabled()) logger.debug(">> Ctr Called : Statistics()");

    	try{
    		VMID = Ta.getInstance().getApplication().getVmid();
    	} catch(Exception e) {
    		logger.debug("Ta not initialised yet so can't get VMID. Ignoring Exception...", e);
    	}
	}
	
	public Statistics(long VMID, 
			Thread thread, 
			String middlewareType, 
			String serviceName, 
			String serviceMethod, 
			long marshallingTime,
			long serverResponseTime, 
			int calls,
			String appdata,
			String tadata){
		if (logger.isDebugEnabled()) logger.debug(">> Ctr Called : Statistics("+serviceName+","+serviceMethod+",marshTime" + marshallingTime+") Ctr called marsh time is :" + marshallingTime);
		this.VMID = VMID;
		this.serviceName = serviceName;
		this.middlewareType = middlewareType;
		this.serviceMethod = serviceMethod;
		this.serverResponseTime = serverResponseTime; 
		totalServerResponseTime = serverResponseTime;
		serverResponseTimeHistogram.addValue(serverResponseTime);
		this.marshallingTime = marshallingTime;
		noCalls = calls;
		appData = appdata;
		taData = tadata;
		this.currentThread = thread;
	}
	
	/*
	 * Used when an exception is thrown so that it can sideline the exception to 
	 * persistence
	 */
	public Statistics(long VMID, String exceptionType){
		this.VMID = VMID;
		this.exceptionType = exceptionType;
	}

	// The Alert type Stats .(ie Websphere and Sql alerts)
	public Statistics(long VMID, int alertType){
		this.VMID = VMID;
		this.alertType = alertType;
	}
	
	//This constructor used when request is a Persistence request.
	public Statistics(long VMID, 
			int commits, 
			int reads, 
			int rdRels, 
			int queries,
			int customCommits, 
			int customQueries)
	{
		this.VMID = VMID;
		this.commits = commits;
		this.reads = reads;
		this.readRels = rdRels;
		this.queries = queries;
		this.customCommits = customCommits;
		this.customQueries = customQueries;
	}
	
	public void setIsAjaxRequest(boolean isAjax){
		this.isAjaxRequest = isAjax;
	}
	
	public boolean isAjaxRequest(){
		return this.isAjaxRequest;
	}
	
	public String getExceptionType() {
		return this.exceptionType;
	}

	public int getAlertType(){
		return this.alertType;
	}

	public String getServiceName() {
		if (logger.isDebugEnabled()) logger.debug(">>Return getServiceName() : " + serviceName);
		return this.serviceName;
	}
	
	public void setServiceName(String name) {
		serviceName = name;
	}
	
	public void setServiceMethod(String name) {
		serviceMethod = name;
	}
	
	public void setMiddlewareType(String type) {
		middlewareType = type;
	}
	
	public void setVMID(long vmid) {
		VMID = vmid;
	}
	
	public void setPersistenceMethod(String persMethod)
	{
		if (persMethod.equals("Read"))
			reads++;
		else if (persMethod.equals("ReadRel"))
			readRels++;
		else if (persMethod.equals("Commit"))
			commits++;
		else if (persMethod.equals("CustomCommit"))
			customCommits++;
		else if (persMethod.equals("Query"))
			queries++;
		else if (persMethod.equals("CustomQuery"))
			customQueries++;
	}
	
	public int getReads()
	{
		return reads;
	}
	
	/**
	 * Despite the name, this setter adds to the current count; for example 2 then setReads(3)
	 * gives 5.
	 */
	public void setReads(int Reads)
	{
		reads+=Reads;
	}
	
	public int getReadRels()
	{
		return readRels;
	}
	
	public void setReadRels(int rdRels)
	{
		readRels+=rdRels;
	}
	
	public int getQueries()
	{
		return queries;
	}
	
	public void setQueries(int query)
	{
		queries+=query;
	}
	
	public int getCustomQueries()
	{
		return customQueries;
	}
	
	public void setCustomQueries(int custQueries)
	{
		customQueries+=custQueries;
	}
	
	public int getCommits()
	{
		return commits;
	}
	
	public void setCommits(int commit)
	{
		commits+=commit;
	}
	
	public int getCustomCommits()
	{
		return customCommits;
	}
	
	public void setCustomCommits(int custCommits)
	{
		customCommits+=custCommits;
	}
	
	public void setAppData(String appdata)
	{
		appData = appdata;
	}
	
	public void setTaData(String tadata)
	{
		taData = tadata;
	}
	
	public void setThread(Thread thread) {
		currentThread = thread;
	}
	
	public Thread getThread() {
		return currentThread;
	}
	
	/**
	 * Overwrites the stored VMID with the running application's on every call, so a VMID given to
	 * a constructor is replaced when this is read.
	 */
	public long getVMID() {
		// Refreshes the VMID from the running Ta application on every call.
		VMID = Ta.getInstance().getApplication().getVmid();
		
		if (logger.isInfoEnabled())logger.info(">>getVMID() : " + VMID);
		return this.VMID;
	}	
	
	public String getServiceMethod() {
		return this.serviceMethod;
	}
	
	public void incNoCalls() {
		noCalls++;
	}
	
	public void appendNoCalls(int calls){
		noCalls+=calls;
	}
	
	public void incNoClientResponses() {
		noClientResponses++;
	}
	
	public void appendNoClientResponses(int calls){
		noClientResponses+=calls;
	}
	
	public String getMiddlewareType() {
		return this.middlewareType;
	}
	
	public long getMinServerResponseTime() {
		return minServerResponseTime;
	}
	
	public long getMaxServerResponseTime() {
		return maxServerResponseTime;
	}
	
	public long getMinClientResponseTime() {
		return minClientResponseTime;
	}
	
	public long getMaxClientResponseTime() {
		return maxClientResponseTime;
	}
		
	public long getTotalServerResponseTime(){
		return totalServerResponseTime;
	}
	
	public long getTotalClientResponseTime(){
		return totalClientResponseTime;
	}

	public void setServerResponseTime(long serverTime){
		serverResponseTime = serverTime;
	}
	
	public long getServerResponseTime(){
		return serverResponseTime;
	}
	
	public void setClientResponseTime(long clientTime){
		clientResponseTime = clientTime;
	}
	
	public long getClientResponseTime(){
		return clientResponseTime;
	}
	
	public void updateTotalServerResponseTime(long time){
		this.totalServerResponseTime += time;
		// Zero or negative times count toward the total and min/max but are kept out of the
		// percentile histogram.
		if (time > 0)
			serverResponseTimeHistogram.addValue(time);

		this.setMinServerResponseTime(time);
		this.setMaxServerResponseTime(time);
	}

	/**
	 * Used mostly to replace the stats gathered using the XML timings
	 * with timings that include Request-Response times from the browser.
	 * @param time
	 */
	public void replaceTotalServerResponseTime(long time){
		// Unlike the update variant, this discards all earlier samples, so min, max and the 90th
		// percentile reflect only this time.
		this.totalServerResponseTime = time;
		serverResponseTimeHistogram.reset();
		if (time > 0)
			serverResponseTimeHistogram.addValue(time);
		
		this.minServerResponseTime = time;
		this.maxServerResponseTime = time;
	}
	
	public void setMinServerResponseTime(long time){
		// Zero means no minimum yet, so the first time is taken; a genuine 0 time later lets the
		// next call replace it.
		if (minServerResponseTime==0) 
			minServerResponseTime = time;
	
		if (minServerResponseTime > time)
			minServerResponseTime = time;
	}

	public void updateTotalClientResponseTime(long time){
		this.totalClientResponseTime += time;
		if (time > 0)
			clientResponseTimeHistogram.addValue(time);
		
		this.setMinClientResponseTime(time);
		this.setMaxClientResponseTime(time);
	}
	
	public void replaceTotalClientResponseTime(long time){
		this.totalClientResponseTime = time;
		clientResponseTimeHistogram.reset();
		if (time > 0)
			clientResponseTimeHistogram.addValue(time);
		
		this.minClientResponseTime = time;
		this.maxClientResponseTime = time;
	}	
	
	public void setMinClientResponseTime(long time){
		if (minClientResponseTime==0) 
			minClientResponseTime = time;
	
		if (minClientResponseTime > time)
			minClientResponseTime = time;
	}
	
	public void setMarshallingTime(long marshallingtime) {
		if (logger.isInfoEnabled()) logger.info(">> setMarshallingTime(time="+marshallingtime+")");

		// Accumulates rather than sets; each call adds to the marshalling total.
		marshallingTime += marshallingtime;
		if (logger.isInfoEnabled()){
			if (logger.isDebugEnabled()) logger.debug(":SetMarshallingTime(): new Marshalling Time "
					+ marshallingTime + "# Calls " + this.noCalls
					+ ", Total Server Response Time " + this.totalServerResponseTime);
			logger.info("<< setMarshallingTime() New Time="+marshallingTime+")");
		}
	}
	
	public long getMarshallingTime() {
		return marshallingTime;
	}
	
	public void setMaxServerResponseTime(long time){
		if (maxServerResponseTime<time)
			maxServerResponseTime = time;
	}
	public void setMaxClientResponseTime(long time){
		if (maxClientResponseTime<time)
			maxClientResponseTime = time;
	}

        /**
         * Retrieve the 90th percentile of the recorded server response times
         * @return the ninetiethPercentileRequestServerResponseTime.
         */
        public long getNinetiethServerResponseTime() {
                // Percentile comes back as a float and is truncated toward zero, e.g. 123.9
                // becomes 123.
                return new Float(serverResponseTimeHistogram.getValueForPercentile(90)).longValue();
        }
        
        /**
         * Retrieve the 90th percentile of the recorded client response times
         * @return the ninetiethPercentileRequestClientResponseTime.
         */
        public long getNinetiethClientResponseTime() {
                return new Float(clientResponseTimeHistogram.getValueForPercentile(90)).longValue();
        }	
	
	/**
	 * Auto-Generated hashcode method. Generated by eclipse.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (VMID ^ (VMID >>> 32));
		// currentThread is not hashed because equals ignores it when either thread is null.
		result = prime * result + ((middlewareType == null) ? 0 : middlewareType.hashCode());
		result = prime * result + ((serviceMethod == null) ? 0 : serviceMethod.hashCode());
		result = prime * result + ((serviceName == null) ? 0 : serviceName.hashCode());
		// alertType is an int, so the unsigned shift by 32 is taken mod 32 and the term is
		// alertType ^ alertType, always 0.
		result = prime * result + ((alertType ^ (alertType >>> 32)));
		return result;
	}

    /**
     * Auto-Generated equals method. Generated by eclipse.
     */
    @Override
    public boolean equals(Object obj) {
            boolean equals = false; //Default to false unless all checks below pass.
            if (obj instanceof Statistics) {
                    final Statistics key = (Statistics) obj;
                    
                    if (logger.isInfoEnabled()) {
                            logger.info("Statistics.equals Key: Thread="+key.getThread()+",ServiceName="+key.getServiceName()
                                            +",MW="+key.getMiddlewareType()+",ServiceMethod="+key.getServiceMethod()+",VMID="+key.VMID);
                            logger.info("Statistics.equals Obj: Thread="+getThread()+",ServiceName="+getServiceName()
                                            +",MW="+getMiddlewareType()+",ServiceMethod="+getServiceMethod()+",VMID="+VMID);
                    }

                    // Thread is compared only when both sides have one, so stats with a null
                    // thread match on the remaining fields alone.
                    if (key.getThread()!= null && getThread() != null) { 
                            // Assumes serviceName, middlewareType and serviceMethod are non-null
                            // on both objects; a null there throws here.
                            if (getThread().equals(key.getThread()) && getServiceName().equals(key.getServiceName()) && 
                                            key.middlewareType.equals(this.middlewareType) &&
                                            key.serviceMethod.equals(this.serviceMethod) &&
                                            key.VMID == this.VMID &&
                  									key.alertType == this.alertType) {
                            	 equals = true;
                            }
                    } else { //If either thread is null, do not check for thread.
                            if (getServiceName().equals(key.getServiceName()) && key.middlewareType.equals(this.middlewareType) &&
                                            key.serviceMethod.equals(this.serviceMethod) &&
                                            key.VMID == this.VMID &&
                  									key.alertType == this.alertType) {
                            	equals = true;
                            } 
                    }
            } 
  	        return equals;
    }

	/**
	 * Moves the stats stored for the current request of the given context
	 * into the snapshot and clears them from the request cache.
	 * 
	 * @param tacontext
	 */
	public static void updateStatistics(TaContext tacontext) {
		if (logger.isDebugEnabled()){
			logger.debug(">> UpdateStatistics(tacontext)");
		}
		String currentReqKey = tacontext.getName() + "_" + tacontext.getRequestId();
		updateStatistics(currentReqKey, tacontext);
	}
	
	public static void updateStatistics(String requestKey, TaContext taContext){

		if (logger.isDebugEnabled()){
			logger.debug(">> UpdateStatistics(tacontext)");
		}

		RequestStats serviceStats = taContext.getServiceStats();
		
		Statistics stats = serviceStats.getStats(requestKey);

		if (stats!=null) {
			// Moves the stats out of the request cache so the same request is not reported twice.
			StatsSnapshot.add(stats);
			serviceStats.clearStats(requestKey);
		} else {
			logger.error(" No Stats Available for this Request "+requestKey);
		}
    
	}
	
	/**
	 * Finds all stats within the request that weren't marked for logging and tag them. If later someone logs into the session these are added to the session cache
	 * correctly.
	 * @param taContext
	 */
	public static void tagLoginRequests(TaContext taContext){
		
		RequestStats reqStats = taContext.getServiceStats();
		
		Map<String, Statistics> reqMap = reqStats.getStatsMap();
		
		// Iterates a copied key array so entries can be changed while looping.
		Object[] keys = reqMap.keySet().toArray();

		for (Object key : keys) {
			Statistics nonLoggedStats = reqMap.get(key);
			
			if (nonLoggedStats != null && !nonLoggedStats.isAjaxRequest){
				if (logger.isInfoEnabled())
				logger.info("Adding to SnapShot previously unlogged stats: ServiceName="+nonLoggedStats.getServiceName()+",TotalServerRespTime="+
						nonLoggedStats.getTotalServerResponseTime()+",NoCalls="+nonLoggedStats.noCalls);
				// Tagged stats are later sent to the snapshot on their own rather than folded into
				// the main request as redirects.
				nonLoggedStats.isPartOfLogin = true;
			}
		}
	}

	/**
	 * For this request does the following:
	 * 	Add up the server response times from all calls excluding those marked as Ajax source. 
	 * If one of the stats is the one with format SessionId_RequestId the update will be general less all redirects that have occured.  
	 * Clears the currstats cache and reinitializes it with the current request stats object updated the redirects
	 * filterer out.
	 * 
	 * @param taContext
	 * @param requestStatsKey
	 * @param serverTime
	 * @param clientResponseTime
	 * @param serviceName
	 * @param serviceMethod
	 */
	public static void updateClientResponseStats(TaContext taContext, String requestStatsKey, long serverTime, long clientResponseTime, String serviceName, String serviceMethod){
		RequestStats reqStats = taContext.getServiceStats();
		int numberRedirects = 0;
		long cumulativeServerTime = 0L;
		// this way prevents ConcurrentModifcationException 
		Map<String, Statistics> reqMap = reqStats.getStatsMap();
		// Same lock as RequestStats.add so redirect removal and new additions do not interleave.
		synchronized(reqMap){
			Object[] keys = reqMap.keySet().toArray();
			for (Object key : keys) {
				Statistics nonLoggedStats = reqMap.get(key);
				
				// Assumes every mapped value is non-null; ajax entries and the request's own key
				// are left in the map.
				if (!nonLoggedStats.isAjaxRequest && !key.equals(requestStatsKey)){
					if (logger.isInfoEnabled())
					logger.info("Adding Redirects to Request Stats : ServiceName="+nonLoggedStats.getServiceName()+",TotalServerRespTime="+nonLoggedStats.getTotalServerResponseTime()+",NoCalls="+
							nonLoggedStats.noCalls+",ServerRespTime="+nonLoggedStats.getServerResponseTime()+", PartOfLogin="+nonLoggedStats.isPartOfLogin);
	
					if (!nonLoggedStats.isPartOfLogin){
						// Untagged redirects are folded in; for example two redirects of 1 call
						// and 40 ms each add 2 calls and 80 ms.
						numberRedirects += nonLoggedStats.noCalls;
						cumulativeServerTime += nonLoggedStats.totalServerResponseTime;
					} else {
					 StatsSnapshot.add(nonLoggedStats);
					}
					reqMap.remove(key);
				}
				
			}
			
			if (logger.isInfoEnabled()){
				logger.info("For Request with Key "+requestStatsKey+" -- Adding; Number Redirects="+numberRedirects+",Cumulative Server Time="+cumulativeServerTime);	
			}

		}
		
		Statistics stats = reqStats.getStats(requestStatsKey);
		
		if (stats!=null){
			// Server total becomes the measured time plus the folded redirects, e.g. 200 + 80 =
			// 280 ms, replacing XML-based timings.
			stats.replaceTotalServerResponseTime(serverTime+cumulativeServerTime);
			stats.replaceTotalClientResponseTime(clientResponseTime);
			stats.incNoClientResponses();
			stats.appendNoCalls(numberRedirects);
		} else {
			
			stats = new Statistics();
			// keep only the last 900 characters of the service name
			if (serviceName.length() > 900){
				int length = serviceName.length();
				int difference = length - 900;
				
				serviceName = serviceName.substring(difference);
			}
			stats.setServiceName(serviceName);
			stats.setServiceMethod(serviceMethod);
			stats.setMiddlewareType("Http");
			stats.setServerResponseTime(serverTime + cumulativeServerTime);
			stats.appendNoCalls(numberRedirects);
			stats.setClientResponseTime(clientResponseTime);
			stats.setThread(Thread.currentThread());
			stats.setIsAjaxRequest(false);
			
			// Goes in as a new entry with client time included, so one call plus the redirect
			// calls and one client response are counted.
			reqStats.add(requestStatsKey, stats, true, true);
		}
		
	}
}
