; Every PEPE-16 instruction group, directive and pseudo-instruction. After each line that generates code:
; its words, each with its disassembly through Instruction (with the program's tables), separated by |
K       EQU     5
N       EQU     (K + 3) * 2 - 1010b / 2 % 3
        DEF     LDX r,[ar] = 0E1H
        DEF     JMPX $lc = 0EEH
        PLACE   0100H
start:  MOV     R1, K                   ; c105 MOVL R1,K
        MOV     R2, 1234H               ; c234 MOVL R2,34 | d212 MOVH R2,12
        MOV     R3, -2                  ; c3fe MOVL R3,fe
        MOV     R4, 'A'                 ; c441 MOVL R4,41
        MOVL    SP, 17o                 ; cc0f MOVL SP,f
        MOVH    RE, 0FFh                ; ddff MOVH RE,ff
        NOP                             ; 0000 NOP
        SWE     10                      ; 010a SWE a
        CALL    R3                      ; 0203 CALL R3
        CALLF   RL                      ; 030b CALLF RL
        RET                             ; 0400 RET
        RETF                            ; 0500 RETF
        RFE                             ; 0600 RFE
        JMP     TEMP                    ; 070f JMP TEMP
back:   JZ      start                   ; 10f0 JZ start
        JEQ     start                   ; 10ef JZ start
        JNZ     fwd                     ; 115b JNZ fwd
        JNE     fwd                     ; 115a JNZ fwd
        JN      $                       ; 12ff JN 126
        JNN     $ - 40                  ; 13eb JNN 100
        JP      fwd                     ; 1457 JP fwd
        JNP     fwd                     ; 1556 JNP fwd
        JC      fwd                     ; 1655 JC fwd
        JB      fwd                     ; 1654 JC fwd
        JNC     fwd                     ; 1753 JNC fwd
        JNB     fwd                     ; 1752 JNC fwd
        JV      fwd                     ; 1851 JV fwd
        JNV     fwd                     ; 1950 JNV fwd
        JA      fwd                     ; 1a4f JA fwd
        JNA     fwd                     ; 1b4e JNA fwd
        JLT     fwd                     ; 1c4d JLT fwd
        JLE     fwd                     ; 1d4c JLE fwd
        JGT     fwd                     ; 1e4b JGT fwd
        JGE     fwd                     ; 1f4a JGE fwd
        JMP     start                   ; 2fdc JMP start
        CALL    fwd                     ; 3048 CALL fwd
        CALLF   fwd                     ; 4047 CALLF fwd
        ADD     R1, R2                  ; 5012 ADD R1,R2
        ADD     R1, -8                  ; 5118 ADD R1,8
        ADDC    R1, R2                  ; 5212 ADDC R1,R2
        SUB     R1, R2                  ; 5312 SUB R1,R2
        SUB     R1, 7                   ; 5417 SUB R1,7
        SUBB    R1, R2                  ; 5512 SUBB R1,R2
        CMP     R1, R2                  ; 5612 CMP R1,R2
        CMP     R1, K                   ; 5715 CMP R1,K
        MUL     R1, R2                  ; 5812 MUL R1,R2
        DIV     R1, R2                  ; 5912 DIV R1,R2
        MOD     R1, R2                  ; 5a12 MOD R1,R2
        NEG     R1                      ; 5b10 NEG R1
        SHRA    R1, 3                   ; 5c13 SHRA R1,3
        SHLA    R1, 3                   ; 5d13 SHLA R1,3
        INC     R5                      ; 5151 ADD R5,1
        DEC     R5                      ; 5451 SUB R5,1
        AND     R1, R2                  ; 6012 AND R1,R2
        OR      R1, R2                  ; 6112 OR R1,R2
        NOT     R1                      ; 6210 NOT R1
        XOR     R1, R2                  ; 6312 XOR R1,R2
        CLR     R6                      ; 6366 CLR R6
        TEST    R1, R2                  ; 6412 TEST R1,R2
        BIT     R1, 15                  ; 651f BIT R1,f
        SET     R1, 1                   ; 6611 SET R1,1
        CLR     R1, 2                   ; 6712 CLR R1,2
        CPL     R1, 3                   ; 6813 CPL R1,3
        SHR     R1, 4                   ; 6914 SHR R1,4
        SHL     R1, 5                   ; 6a15 SHL R1,5
        ROR     R1, 6                   ; 6c16 ROR R1,6
        ROL     R1, 7                   ; 6d17 ROL R1,7
        RORC    R1, 8                   ; 6e18 RORC R1,8
        ROLC    R1, N                   ; 6f1e ROLC R1,N
        SETC                            ; 66d2 SETC
        CLRC                            ; 67d2 CLRC
        CPLC                            ; 68d2 CPLC
        EI                              ; 66d8 EI
        DI                              ; 67d8 DI
        EI0                             ; 66d9 EI0
        EI1                             ; 66da EI1
        EI2                             ; 66db EI2
        EI3                             ; 66dc EI3
        DI0                             ; 67d9 DI0
        DI1                             ; 67da DI1
        DI2                             ; 67db DI2
        DI3                             ; 67dc DI3
        EDMA                            ; 66dd EDMA
        DDMA                            ; 67dd DDMA
        MOV     R7, [R8]                ; 7780 MOV R7,[R8]
        MOV     R7, [R8 + 14]           ; 7787 MOV R7,[R8+ e]
        MOV     R7, [R8 - 16]           ; 7788 MOV R7,[R8- 10]
        MOV     R7, [R8 + R9]           ; 8789 MOV R7,[R8 + R9]
        MOV     [R8 - 2], R7            ; 978f MOV [R8- 2],R7
        MOV     [R8 + R9], R7           ; a789 MOV [R8 + R9],R7
        MOVB    R1, [R2]                ; b012 MOVB R1,[R2]
        MOVB    [R2], R1                ; b121 MOVB [R2],R1
        MOVBS   R1, [R2]                ; b212 MOVBS R1,[R2]
        MOV     R1, R2                  ; b312 MOV R1,R2
        MOV     RCCI, R1                ; b421 MOV RCCI,R1
        MOV     RCT, R1                 ; b421 MOV RCCI,R1
        MOV     A15, R1                 ; b4f1 MOV A15,R1
        MOV     R1, RPID                ; b515 MOV R1,RPID
        MOV     R1, USP                 ; b610 MOV R1,USP
        MOV     USP, R1                 ; b701 MOV USP,R1
        SWAP    R1, R2                  ; b812 SWAP R1,R2
        SWAP    R1, [R2]                ; b912 SWAP R1,[R2]
        PUSH    R1                      ; ba10 PUSH R1
        POP     R1                      ; bb10 POP R1
        PUSHC                           ; bc00 PUSHC
        POPC                            ; bd00 POPC
        LDX     R1, [RCN]               ; e110 LDX R1,[RCN]
        JMPX    start                   ; ee93 JMPX 100
fwd:    MOV     R10, data               ; ca00 MOVL R10,data | da20 MOVH R10,20
        PLACE   2000H
data:   WORD    1, -1, 0FFFFh, $        ; 0001 | ffff | ffff | 2000
        STRING  "AB", 'c', 0            ; 4142 | 6300
        STRING  "xyz"                   ; 7879 | 7a00
        TABLE   2                       ; 0000 | 0000

