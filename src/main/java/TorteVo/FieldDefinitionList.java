package TorteVo;

import java.util.ArrayList;

/** The columns of a DDL statement. */
public class FieldDefinitionList extends ArrayList<FieldDefinition> {
}
