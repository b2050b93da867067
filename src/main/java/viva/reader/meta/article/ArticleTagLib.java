/*
 * Tag record with an id, a name, a type and a classify name and id; fields hold 0 or null until
 * their setters run.
 */
package viva.reader.meta.article;

public class ArticleTagLib {
	private int id;
	private String name;
	private String classifyName;
	private int type;
	private int classifyId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassifyName() {
		return classifyName;
	}

	public void setClassifyName(String classifyName) {
		this.classifyName = classifyName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setClassifyId(int classifyId) {
		this.classifyId = classifyId;
	}
}
