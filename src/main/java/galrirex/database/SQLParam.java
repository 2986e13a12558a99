package galrirex.database;

/**
 * Parametr pripraveneho SQL prikazu; typ "int" se vaze jako cislo, ostatni jako text.
 */
public class SQLParam {

    /**
     * name plays no part in binding: DBManager binds by list order. value stays a string until it
     * is bound.
     */
    private final String name;
    private final String value;
    private final String type;

    public SQLParam(String name, String value, String type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}
