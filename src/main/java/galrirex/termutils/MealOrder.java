package galrirex.termutils;

/**
 * Order data for one chip read. The status is read by TerminalVydej: -99, -3, -2 and -1 are
 * refusals, and any other value means dispense.
 */
public class MealOrder {

    private int orderNumber;
    private int status = 0;
    private String mealName;
    private String requestTime;
    
	/**
     * Constructor; the status always starts at 0
     *<br>
     * @param orderNumber order ID
     * @param status order status (ignored)
     */
    public MealOrder(int orderNumber, int status) {
        this.orderNumber = orderNumber;
        this.status = status;
        // Overwrites the argument, so a new order always starts with status 0.
        this.status = 0;
    }
    
    /**
     * Set new ORDER data
     *<br>
     * @param orderNumber order ID
     * @param status order status
     */
    public void setOrder(int orderNumber, int status){
        this.orderNumber = orderNumber;
        this.status = status;
    }

    /**
     * Get orderNumber ID
     * @return 
     */
    public int getOrderNumber() {
        return orderNumber;
    }
    
    /**
     * Set status
     * @param status 
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Get STATUS
     * @return 
     */
    public int getStatus() {
        return status;
    }
	
    /**
     * Set cooked meal name
     * @param mealName 
     */
    public void setMealName(String mealName) {
        this.mealName = mealName;
    }

    /**
     * Get time of requesting for cook meal
     * @return 
     */
    public String getRequestTime() {
        return requestTime;
    }

    /**
     * Set time of requesting for cook meal
     * @param requestTime 
     */
    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }
    /**
     * Get cooked meal name
     * @return 
     */
    public String getMealName() {
        return mealName;
    }
}
