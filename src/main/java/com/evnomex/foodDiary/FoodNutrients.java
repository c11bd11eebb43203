/*
 * Holds one diary entry as read from or written to the food_diary table: its row id, food id,
 * name, date, course, four nutrient amounts, dirty flag, company, whole-number quantity and unit.
 * Values are fixed at construction, since there are no setters.
 */
package com.evnomex.foodDiary;

public class FoodNutrients {
	//private variables
		private int id;
		private long foodId;
		private String foodName;
		private int calories;
		private int fiber;
		private int protein;
		private int sodium;
		private int course_id;
		/**
		 * 0 while the entry still awaits upload, 1 after updateDirtyFlag has marked it.
		 */
		private int dirty;
		private String date;
		private String company_name;
		/**
		 * Whole units only; the handler truncates the stored REAL quantity when building this
		 * object.
		 */
		private int qty;
		private String unit;
		
	// constructor
		public FoodNutrients(int id, long foodId,String foodName,String date,int course_id, int calories, int fiber, int protein,
				int sodium, int dirty, String company_name, int qty, String unit){
			// Arguments come in the order date, course_id, calories, fiber, protein, sodium,
			// dirty, company_name, qty, unit after the ids and name, and the database readers must
			// follow that order.
			this.id = id;
			this.foodId = foodId;
			this.foodName = foodName;
			this.calories = calories;
			this.fiber = fiber;
			this.protein = protein;
			this.sodium = sodium;
			this.course_id = course_id;
			this.dirty = dirty;
			this.date = date;
			this.company_name = company_name;
			this.qty = qty;
			this.unit = unit;
		}
			
		// getting ID
		public int getId(){
			return this.id;
		}
		//getting Food ID
		public long getFoodId(){
			return this.foodId;
		}
		// getting name
		public String getFoodName(){
			return this.foodName;
		}
				
		// getting Calories
		public int getCalories(){
			return this.calories;
		}

		// getting Fiber
		public int getFiber(){
			return this.fiber;
		}

		// getting Protein
	 	public int getProtein(){
			return this.protein;
		}
				
		//getting sodium
		public int getSodium(){
			return this.sodium;
		}
				
		//getting course Id
		public int getcourseId(){
			return this.course_id;
		}
				
		//getting dirty flag
		public int getDirty(){
			return this.dirty;
		}
				
		//getting Date
		public String getDate(){
			return this.date;			
		}
		
		//get company Name
		public String getCompanyName(){
			return this.company_name;			
		}
		
		//get Qty
		public int getQty(){
			return this.qty;
		}
		
		//get Unit
		public String getUnit(){
			return this.unit;
		}
}
